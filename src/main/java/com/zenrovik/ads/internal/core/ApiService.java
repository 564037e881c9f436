/*
 * Declares the backend endpoints as a Retrofit interface: ad list fetches, and click, bid,
 * impression and dislike reports for rewarded video and interstitial ads. It also covers device
 * registration, logging, age reporting and a streamed file download. The API calls expect the
 * service from ApiManager.getService, whose converter yields ApiResponse types and whose
 * interceptor signs GET queries and form POSTs. download returns a raw ResponseBody and fits the
 * per-file service from getDownloadService.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.model.ApiResponse;

import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

interface ApiService {
	/**
	 * ApiManager builds signed jump links from these two paths, so changing one moves both the
	 * report call and its link.
	 */
	String CLICKED_URL = "app_store/jump";
	String INTERSTITIAL_CLICKED_URL = "interstitial/jump";

	/**
	 * Retrofit leaves a null query value, such as an absent imei, out of the URL; device_info is
	 * sent but kept out of the signed string.
	 */
	@GET("reward_video/list")
	@NotNull Call<ApiResponse<ApiResponse.Data<List<Campaign>>>> getRewardedVideoList(@Query("status") int status,
																		 @Query("country") @NotNull String country,
																		 @Query("device_info") @NotNull String deviceInfo,
																		 @Query("imei") @Nullable String imei);

	// app_store/jump
	@GET(CLICKED_URL)
	@NotNull Call<ApiResponse<String>> reportClick(@Query("country") @NotNull String country,
										@Query("sub_task_id") @NotNull String sub_task_id, @Query("unique_track_id") String unique_track_id);

	/**
	 * FormUrlEncoded produces a FormBody, which is the body type CommonInterceptor signs; all four
	 * values travel as strings.
	 */
	@FormUrlEncoded
	@POST("reward_video/report/bid")
	@NotNull Call<ApiResponse<String>> reportBidding(@Field("ad_id") @NotNull String ad_id,
									   @Field("ecpm") @NotNull String ecpm,
									   @Field("bid_ecpm") @NotNull String bid_ecpm,
									   @Field("winner") @NotNull String winner);

	/**
	 * ua is sent with the impression but, like device_info, is removed from the hashed names; a
	 * null unique_track_id or ua field is left out of the form.
	 */
	@FormUrlEncoded
	@POST("reward_video/report/impression")
	@NotNull Call<ApiResponse<String>> reportImpression(@Field("country") @NotNull String country,
										 @Field("ecpm") @NotNull String ecpm,
										 @Field("is_normal") @NotNull String is_normal,
										 @Field("sub_task_id") @NotNull String sub_task_id,@Field("unique_track_id") String unique_track_id,@Field("ua") String ua);

	@FormUrlEncoded
	@POST("reward_video/dislike")
	@NotNull Call<ApiResponse<String>> reportDislike(@Field("country") @NotNull String country,
									   @Field("installed") @NotNull String installed);

	@GET("interstitial/list")
	@NotNull Call<ApiResponse<ApiResponse.Data<List<Campaign>>>> getInterstitialList(@Query("status") int status,
	                                                                       @Query("country") @NotNull String country,
	                                                                       @Query("device_info") @NotNull String deviceInfo,
	                                                                       @Query("imei") @Nullable String imei);

	@GET(INTERSTITIAL_CLICKED_URL)
	@NotNull Call<ApiResponse<String>> reportInterClick(@Query("country") @NotNull String country,
	                                           @Query("sub_task_id") @NotNull String sub_task_id, @Query("unique_track_id") String unique_track_id);

	@FormUrlEncoded
	@POST("interstitial/report/bid")
	@NotNull Call<ApiResponse<String>> reportInterBidding(@Field("ad_id") @NotNull String ad_id,
	                                                  @Field("ecpm") @NotNull String ecpm,
	                                                  @Field("bid_ecpm") @NotNull String bid_ecpm,
	                                                  @Field("winner") @NotNull String winner);

	@FormUrlEncoded
	@POST("interstitial/report/impression")
	@NotNull Call<ApiResponse<String>> reportInterImpression(@Field("country") @NotNull String country,
	                                                     @Field("ecpm") @NotNull String ecpm,
	                                                     @Field("is_normal") @NotNull String is_normal,
	                                                     @Field("sub_task_id") @NotNull String sub_task_id,@Field("unique_track_id") String unique_track_id,@Field("ua") String ua);

	@FormUrlEncoded
	@POST("interstitial/dislike")
	@NotNull Call<ApiResponse<String>> reportInterDislike(@Field("country") @NotNull String country,
	                                                  @Field("installed") @NotNull String installed);

	/**
	 * device_info is the only field and is excluded from the hash, so this sign covers just the
	 * common parameters and the secret.
	 */
	@FormUrlEncoded
	@POST("device/register")
	@NotNull Call<ApiResponse<String>> register(@Field("device_info") @NotNull String deviceInfo);

	/**
	 * Streaming keeps the body unbuffered so it can be written out while DownloadResponseBody
	 * counts progress; name resolves against the file's folder URL.
	 */
	@Streaming
	@GET("{name}")
	@NotNull Call<ResponseBody> download(@Path("name") @NotNull String name);

	@NotNull @FormUrlEncoded
	@POST("log")
	Call<ApiResponse<String>> log(@Field("country") @NotNull String country,
								  @Field("event") @NotNull String event,
								  @Field("msg1") String msg1,
								  @Field("msg2") String msg2);

	// age
	@NotNull @FormUrlEncoded
	@POST("reward_video/collect")
	Call<ApiResponse<String>> reportAge(@Field("valid_age") String valid_age);

}
