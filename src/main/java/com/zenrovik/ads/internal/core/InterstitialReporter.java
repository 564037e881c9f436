/*
 * Sends interstitial ad events (impressions, dislikes, clicks and bid outcomes) to the backend
 * through the shared ApiManager service, enqueuing one Retrofit call per event. Each method reads
 * identifiers from a Campaign, and all except bidding add the country code held by
 * ResourceManager. Impression, dislike and bidding calls use EmptyCallback and nothing checks
 * their result; only clicks use a RetryCallback that re-sends when the server does not confirm
 * them.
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

public class InterstitialReporter extends DefaultReporter implements AdReportApi {
    private static final String TAG = "InterstitialReporter";

    @Override
    public void reportImpression(Campaign campaign, String ua) {
        Log.d(TAG, String.format("InterstitialReporter report impression sub_task_id is %s ,ua is %s",
                String.valueOf(campaign.getSub_task_id()), ua));
        // Arguments go in the order country code, ecpm, is_normal, sub_task_id, unique_track_id,
        // ua; String.valueOf turns a null id into the text "null" instead of throwing.
        ApiManager.getInstance().getService()
                .reportInterImpression(ResourceManager.getInstance().getCountryCode(), campaign.getEcpm(),
                        campaign.getIs_normal(), String.valueOf(campaign.getSub_task_id()),
                        String.valueOf(campaign.getUnique_track_id()), ua).enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportDislike(List<Campaign> installed) {
        // Stays null for a null or empty list, so the request then carries no installed list;
        // otherwise two campaigns with bundle ids x and y give the JSON text ["x","y"].
        String installedJson = null;
        if (installed != null && installed.size() > 0) {
            ArrayList<String> bundleIds = new ArrayList<>();
            for (Campaign campaign : installed) {
                bundleIds.add(campaign.getBundle_id());
            }
            JSONArray jsonArray = new JSONArray(bundleIds);
            installedJson = jsonArray.toString();
        }

        ApiManager.getInstance().getService().reportInterDislike(ResourceManager.getInstance().getCountryCode(), installedJson)
                .enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportClick(Campaign campaign) {
        Log.d(TAG, String.format("InterstitialReporter report click sub_task_id is %s",
                String.valueOf(campaign.getSub_task_id())));
        // The RetryCallback is built with 3, and onResponse asks for a retry whenever the HTTP
        // status is not successful, the body is missing, or the body's code is anything but 0.
        ApiManager.getInstance().getService()
                .reportInterClick(ResourceManager.getInstance().getCountryCode(), String.valueOf(campaign.getSub_task_id()),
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
        Log.d(TAG, String.format("InterstitialReporter report bidding for bid_ecpm:%s ecpm:%s winner:%s ad_id:%s",
                bid_ecpm, campaign.getEcpm(), win ? "1" : "0", campaign.getAd_id()));
        // Bidding sends no country code; it sends the bid's ecpm next to the campaign's own ecpm,
        // and win goes out as "1" or "0".
        ApiManager.getInstance().getService()
                .reportInterBidding(campaign.getAd_id(), campaign.getEcpm(), bid_ecpm, win ? "1" : "0")
                .enqueue(new EmptyCallback<>());
    }

}
