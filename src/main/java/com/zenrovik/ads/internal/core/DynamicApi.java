/*
 * Gives the core's rewarded-video and interstitial format objects to the public API.
 */
package com.zenrovik.ads.internal.core;

public interface DynamicApi {
    WudiRewardedVideo getWudiRewardedVideo();

    WudiInterstitial getWudiInterstitial();
}
