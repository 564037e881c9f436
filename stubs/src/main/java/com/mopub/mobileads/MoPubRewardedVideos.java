// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubRewardedVideos (static front of
// MoPubRewardedVideoManager).
package com.mopub.mobileads;

public class MoPubRewardedVideos {
    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.sInstance.setListener(listener);
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.sInstance.load(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedVideoManager.sInstance.has(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.sInstance.show(adUnitId);
    }
}
