package com.zenrovik.ads;

/**
 * Interstitial advertising listener.
 */
public interface WudiInterstitialListener {

    /**
     * Called when the ad loads successfully
     */
    void onInterstitialLoadSuccess();

    /**
     * Called when the ad starts to display
     */
    void onInterstitialStarted();

    /**
     * Called when the ad finishes displaying
     */
    void onInterstitialCompleted();

    /**
     * Called when the ad is clicked
     */
    void onInterstitialClicked();

    /**
     * Called when the ad is closed
     */
    void onInterstitialClosed();
}
