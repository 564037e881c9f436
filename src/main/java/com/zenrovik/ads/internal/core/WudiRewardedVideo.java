/*
 * Rewarded-video format: manages listeners, reports readiness with or without a bid value, and
 * shows the video.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiRewardedVideoListener;

public interface WudiRewardedVideo extends Advertising {
    void addRewardedVideoListener(WudiRewardedVideoListener listener);

    void removeRewardedVideoListener(WudiRewardedVideoListener listener);

    boolean hasRewardedVideo();

    boolean hasRewardedVideo(double bidding);

    void showRewardedVideo();
}
