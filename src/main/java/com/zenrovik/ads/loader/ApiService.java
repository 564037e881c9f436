/*
 * Retrofit endpoint declarations, resolved against the base URL of whichever client creates the
 * service. GET methods carry their data in the query and POST methods are form-encoded, which is
 * what lets ApiClient's SigningInterceptor sign both kinds. downloadFile is meant for the tracking
 * client, whose base is a file's directory.
 */
package com.zenrovik.ads.loader;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import com.zenrovik.ads.model.ApiResponse;
import com.zenrovik.ads.model.Campaign;

public interface ApiService {
	/**
	 * Same paths as getAppStoreJump and getInterstitialJump; ApiClient appends them to BASE_URL
	 * itself when it builds signed jump URIs.
	 */
	String APP_STORE_JUMP_PATH = "app_store/jump";
	String INTERSTITIAL_JUMP_PATH = "interstitial/jump";

	/**
	 * deviceInfo goes out as device_info, which the signing step leaves out of the hash; the
	 * interstitial list takes the same four parameters.
	 */
	@GET("reward_video/list")
	Call<ApiResponse<ApiResponse.Data<List<Campaign>>>> getRewardVideoList(@Query("status") int status, @Query("country") String country, @Query("device_info") String deviceInfo, @Query("imei") String imei);

	@GET("interstitial/list")
	Call<ApiResponse<ApiResponse.Data<List<Campaign>>>> getInterstitialList(@Query("status") int status, @Query("country") String country, @Query("device_info") String deviceInfo, @Query("imei") String imei);

	/**
	 * Returns the jump target wrapped in ApiResponse; reportClick calls it through the signed
	 * service rather than opening the URL.
	 */
	@GET("app_store/jump")
	Call<ApiResponse<String>> getAppStoreJump(@Query("country") String country, @Query("sub_task_id") String subTaskId);

	@GET("interstitial/jump")
	Call<ApiResponse<String>> getInterstitialJump(@Query("country") String country, @Query("sub_task_id") String subTaskId);

	//GET Any File
	@Streaming
	@GET("{name}")
	Call<ResponseBody> downloadFile(@Path("name") String name);

	//Send Log
	@FormUrlEncoded
	@POST("log")
	Call<ApiResponse<String>> sendLog(@Field("country") String country, @Field("event") String event, @Field("msg1") String message, @Field("msg2") String msg2);

	/**
	 * Device Register
	 */
	@FormUrlEncoded
	@POST("device/register")
	Call<ApiResponse<String>> registerDevice(@Field("device_info") String deviceInfo);

	/**
	 * Sends validAge under the form field name valid_age.
	 */
	@FormUrlEncoded
	@POST("reward_video/collect")
	Call<ApiResponse<String>> collectRewardVideo(@Field("valid_age") String validAge);

	/**
	 * 广告展示上报
	 */
	@FormUrlEncoded
	@POST("reward_video/report/impression")
	Call<ApiResponse<String>> reportRewardImpression(@Field("country") String country, @Field("ecpm") String ecpm, @Field("is_normal") String isNormal, @Field("sub_task_id") String subTaskId, @Field("ua") String ua);

	/**
	 * 广告竞价上报
	 * @param winner 1 成功 0 失败
	 */
	@FormUrlEncoded
	@POST("reward_video/report/bid")
	Call<ApiResponse<String>> reportRewardBid(@Field("ad_id") String adId, @Field("ecpm") String ecpm, @Field("bid_ecpm") String bidEcpm, @Field("winner") String winner);

	/**
	 * 广告不喜欢上报
	 */
	@FormUrlEncoded
	@POST("reward_video/dislike")
	Call<ApiResponse<String>> dislikeRewardVideo(@Field("country") String country, @Field("installed") String bundles);

	/**
	 * 插屏广告展示上报
	 */
	@FormUrlEncoded
	@POST("interstitial/report/impression")
	Call<ApiResponse<String>> reportInterstitialImpression(@Field("country") String country, @Field("ecpm") String ecpm, @Field("is_normal") String isNormal, @Field("sub_task_id") String subTaskId, @Field("ua") String ua);

	/**
	 * 插屏广告竞价上报
	 * @param winner 1 成功 0 失败
	 */
	@FormUrlEncoded
	@POST("interstitial/report/bid")
	Call<ApiResponse<String>> reportInterstitialBid(@Field("ad_id") String adId, @Field("ecpm") String ecpm, @Field("bid_ecpm") String bidEcpm, @Field("winner") String winner);

	/**
	 * 插屏广告不喜欢上报
	 */
	@FormUrlEncoded
	@POST("interstitial/dislike")
	Call<ApiResponse<String>> dislikeInterstitial(@Field("country") String country, @Field("installed") String bundles);
}
