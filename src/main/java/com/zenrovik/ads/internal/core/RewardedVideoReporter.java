/*
 * Reports rewarded video ad events through the unprefixed impression, dislike, click and bidding
 * endpoints of the ApiManager service, each as one enqueued Retrofit call built from a Campaign's
 * identifiers. All calls except bidding carry the country code from ResourceManager. Only the
 * click report checks the server's answer and schedules a retry; the other three use EmptyCallback
 * and ignore the result.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.loader.DefaultReporter;
import com.zenrovik.ads.loader.EmptyCallback;
import com.zenrovik.ads.loader.ResourceManager;
import com.zenrovik.ads.loader.RetryCallback;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class RewardedVideoReporter extends DefaultReporter implements AdReportApi {
    private static final String TAG = "RewardedVideoReporter";

    @Override
    public void reportImpression(Campaign campaign, String ua) {
        Log.d(TAG, String.format("RewardedVideoReporter report impression sub_task_id is %s ,ua is %s",
                String.valueOf(campaign.getSub_task_id()), ua));
        // Parameter order is country code, ecpm, is_normal, sub_task_id, unique_track_id, ua; a
        // null id reaches the server as the text "null" because of String.valueOf.
        ApiManager.getInstance().getService()
                .reportImpression(ResourceManager.getInstance().getCountryCode(), campaign.getEcpm(),
                        campaign.getIs_normal(), String.valueOf(campaign.getSub_task_id()),
                        String.valueOf(campaign.getUnique_track_id()), ua).enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportDislike(List<Campaign> installed) {
        // A null or empty list leaves this null and the request goes out without an installed
        // list; a list of campaigns x and y becomes ["x","y"].
        String installedJson = null;
        if (installed != null && installed.size() > 0) {
            ArrayList<String> bundleIds = new ArrayList<>();
            for (Campaign campaign : installed) {
                bundleIds.add(campaign.getBundle_id());
            }
            JSONArray jsonArray = new JSONArray(bundleIds);
            installedJson = jsonArray.toString();
        }

        ApiManager.getInstance().getService().reportDislike(ResourceManager.getInstance().getCountryCode(), installedJson)
                .enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportClick(Campaign campaign) {
        Log.d(TAG, String.format("RewardedVideoReporter report click sub_task_id is %s",
                String.valueOf(campaign.getSub_task_id())));
        // A click counts as confirmed only on a successful HTTP status with a body whose code is
        // 0; any other outcome calls scheduleRetry on the RetryCallback built with 3.
        ApiManager.getInstance().getService()
                .reportClick(ResourceManager.getInstance().getCountryCode(), String.valueOf(campaign.getSub_task_id()),
                String.valueOf(campaign.getUnique_track_id())).enqueue(new RetryCallback<ApiResponse<String>>(3) {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                        ApiResponse<String> model = response.body();
                        if (!response.isSuccessful() || model == null || model.getCode() != 0) {
                            scheduleRetry(call);
                        }
                    }
                });

    }

    @Override
    public void reportBidding(Campaign campaign, String bid_ecpm, boolean win) {
        Log.d(TAG, String.format("RewardedVideoReporter report bidding for bid_ecpm:%s ecpm:%s winner:%s ad_id:%s",
                bid_ecpm, campaign.getEcpm(), win ? "1" : "0", campaign.getAd_id()));
        // The outcome is sent as "1" for a win and "0" otherwise, together with ad_id and both
        // ecpm values, and no country code.
        ApiManager.getInstance().getService()
                .reportBidding(campaign.getAd_id(), campaign.getEcpm(), bid_ecpm, win ? "1" : "0")
                .enqueue(new EmptyCallback<>());
    }

}
