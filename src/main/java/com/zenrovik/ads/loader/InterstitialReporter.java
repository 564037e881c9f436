/*
 * Sends interstitial click, impression, installed-app and bidding reports to the ad API, each as
 * an asynchronous Retrofit call. Only click reports are retried, through InterstitialClickCallback
 * with a count of 3; every other report uses EmptyCallback and its outcome is ignored.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.model.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InterstitialReporter extends DefaultReporter implements VideoReportListener {

    public static final String TAG = "InterstitialReporter";

    @Override
    public void reportClick(Campaign campaign) {
        Log.d(TAG, String.format("InterstitialReporter report click sub_task_id is %s", String.valueOf(campaign.getSubTaskId())));
        // Clicks are retried up to 3 times via InterstitialClickCallback.
        ApiClient.getInstance().createService().getInterstitialJump(ResourceManager.getInstance().getCountryCode(), String.valueOf(campaign.getSubTaskId())).enqueue(
                new InterstitialClickCallback(this, 3));
    }

    @Override
    public void reportImpression(Campaign campaign, String ua) {
        Log.d(TAG, String.format("InterstitialReporter report impression sub_task_id is %s ,ua is %s", String.valueOf(campaign.getSubTaskId()), ua));
        ApiClient.getInstance().createService().reportInterstitialImpression(ResourceManager.getInstance().getCountryCode(), campaign.getEcpm(),
                campaign.getIsNormal(), String.valueOf(campaign.getSubTaskId()), ua).enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportBatch(List<Campaign> campaigns) {
        String pgnames = null;
        if (campaigns != null && campaigns.size() > 0) {
            final List<String> pnames = new ArrayList<>();
            for (Campaign campaign : campaigns) {
                pnames.add(campaign.getBundleId());
            }
            // Example: bundle ids a.b and c.d are sent as ["a.b","c.d"]; a null or empty list
            // still sends the request, with a null value.
            pgnames = new JSONArray(pnames).toString();
        }
        ApiClient.getInstance().createService().dislikeInterstitial(ResourceManager.getInstance().getCountryCode(), pgnames)
                .enqueue(new EmptyCallback<>());
    }


    @Override
    public void reportBidding(Campaign campaign, String bidPrice, boolean winningFlag) {
        Log.d(TAG, String.format("InterstitialReporter report bidding for bid_ecpm:%s ecpm:%s winner:%s ad_id:%s", bidPrice, campaign.getEcpm(),
                winningFlag ? "1" : "0", campaign.getAdId()));
        // The winning flag travels as the string "1" or "0", the same form the log line above
        // prints.
        ApiClient.getInstance().createService().reportInterstitialBid(campaign.getAdId(), campaign.getEcpm(), bidPrice, winningFlag ? "1" : "0").enqueue(
                new EmptyCallback<>());
    }

}
