/*
 * Sends rewarded-video events through a freshly created signed service on each call. Clicks go to
 * the app-store jump endpoint with RewardedClickCallback, while impressions, bids and dislikes use
 * EmptyCallback and their results are dropped. Country codes come from ResourceManager.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.model.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RewardedVideoReporter extends DefaultReporter implements VideoReportListener {
    public static final String TAG = "RewardedVideoReporter";

    @Override
    public void reportClick(Campaign campaign) {
        Log.d(TAG, String.format("RewardedVideoReporter report click sub_task_id is %s", String.valueOf(campaign.getSubTaskId())));
        // Issues the app-store jump request with the campaign's sub task id; the click is retried up
        // to 3 times via RewardedClickCallback.
        ApiClient.getInstance().createService()
                .getAppStoreJump(ResourceManager.getInstance().getCountryCode(), String.valueOf(campaign.getSubTaskId()))
                .enqueue(new RewardedClickCallback(this,3));
    }

    @Override
    public void reportImpression(Campaign campaign, String ua) {
        Log.d(TAG, String.format("RewardedVideoReporter report impression sub_task_id is %s ,ua is %s", String.valueOf(campaign.getSubTaskId()), ua));
        // Sends ecpm and is_normal as the campaign holds them; ua travels as a form field but is
        // not part of the signature.
        ApiClient.getInstance().createService().reportRewardImpression(ResourceManager.getInstance().getCountryCode(), campaign.getEcpm(), campaign.getIsNormal(),
                String.valueOf(campaign.getSubTaskId()), ua)
                .enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportBidding(Campaign campaign, String bidEcpm, boolean winner) {
        Log.d(TAG, String.format("RewardedVideoReporter report bidding for bid_ecpm:%s ecpm:%s winner:%s ad_id:%s", bidEcpm, campaign.getEcpm(), winner ? "1" : "0", campaign.getAdId()));
        // winner is sent as 1 or 0, the same text the log line prints.
        ApiClient.getInstance().createService().reportRewardBid(campaign.getAdId(), campaign.getEcpm(), bidEcpm, winner ? "1" : "0").enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportBatch(List<Campaign> items) {
        // Bundle ids become a JSON array string such as ["a.b","c.d"]; a null or empty list leaves
        // bundles null, and Retrofit then omits the installed field.
        String bundles = null;
        if (items != null && items.size() > 0) {
            List<String> bundleIds = new ArrayList<>();
            for (Campaign item : items) {
                bundleIds.add(item.getBundleId());
            }
            JSONArray jsonArray = new JSONArray(bundleIds);
            bundles = jsonArray.toString();
        }
        //上报广告不喜欢
        ApiClient.getInstance().createService().dislikeRewardVideo(ResourceManager.getInstance().getCountryCode(), bundles).enqueue(new EmptyCallback<>());
    }
}
