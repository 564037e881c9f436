package com.zenrovik.ads;

/**
 * Rewarded video advertising listener.
 */
public interface WudiRewardedVideoListener {

    /**
     * Called when the ad loads successfully
     */
    void onRewardedVideoLoadSuccess();

    /**
     * Called when the ad starts to display
     */
    void onRewardedVideoStarted();

    /**
     * Called when the ad is clicked
     */
    void onRewardedVideoClicked();

    /**
     * Called when the ad finishes displaying
     */
    void onRewardedVideoCompleted();

    /**
     * Called when the ad is closed
     */
    void onRewardedVideoClosed();
}
