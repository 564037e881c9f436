package com.zenrovik.ads.loader;

import android.app.Activity;

import com.zenrovik.ads.model.Campaign;

/**
 * Events the ad screen reports for the campaign it shows.
 */
public interface PlayerEventListener {
    void onAdClicked(Activity activity, Campaign campaign);

    void onAdStarted(Activity activity, Campaign campaign, String userAgent);

    /**
     * In InterstitialAd, a true last flag makes the campaign's cached media be deleted.
     */
    void onPlayerError(Activity activity, Campaign campaign, String error, boolean autoClose);

    void onAdClosed(Campaign campaign);

    void onAdCompleted(Activity activity, Campaign campaign);
}
