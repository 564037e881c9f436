/*
 * Callbacks for a campaign's download, click, impression (with a ua string), bid outcome and
 * completion; every callback except completion also receives the Activity.
 */
package com.zenrovik.ads.loader;

import android.app.Activity;

import com.zenrovik.ads.model.Campaign;

public interface AdPresenter {
    void onAdDownload(Activity activity, Campaign model);

    void onAdClick(Activity activity, Campaign model);

    void onAdImpression(Activity activity, Campaign model, String ua);

    void onAdBidding(Activity activity, Campaign model, String bidEcpm, boolean winner);

    void onAdCompleted(Campaign model);
}
