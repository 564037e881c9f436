package com.zenrovik.ads;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.loader.SdkBootstrap;
import com.zenrovik.ads.internal.core.Advertising;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rewarded video advertising public interfaces.<br>
 * Before you attempt to display a rewarded video, you should call WudiRewardedVideos.loadRewardedVideo().
 * When we have Ad loaded into memory, {@link #hasRewardedVideo()} info it.<br>
 */
public class WudiRewardedVideos {
    public static final String TAG = "WudiRewardedVideos";

    /**
     * Listeners are kept here as well as in the core object, so they can be handed to it again
     * when it appears later.
     */
    public static final List<WudiRewardedVideoListener> sWudiRewardedVideoListener;

    static {
        // Synchronized list; syncListener holds its lock while it iterates.
        sWudiRewardedVideoListener = Collections.synchronizedList(new ArrayList<WudiRewardedVideoListener>());
    }

    /**
     * Register a WudiRewardedVideoListener
     *
     * @param listener a WudiRewardedVideoListener
     */
    public static void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are skipped in this list, but the listener is still passed to the core object
        // on every call.
        if (!sWudiRewardedVideoListener.contains(listener)) {
            sWudiRewardedVideoListener.add(listener);
        }

        // Before the SDK is ready there is no core object; the listener stays queued here until
        // syncListener runs.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo =
                dynamicApi != null ? dynamicApi.getWudiRewardedVideo() : null;
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.addRewardedVideoListener(listener);
        }
    }

    /**
     * Returns whether there is a RewardedVideo ad in the list as being available.
     * @return If available will return true.else false.
     */
    public static boolean hasRewardedVideo() {
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo =
                dynamicApi != null ? dynamicApi.getWudiRewardedVideo() : null;

        //Check if ad is available.
        return wudiRewardedVideo != null && wudiRewardedVideo.hasRewardedVideo();
    }

    /**
     * Returns whether there is a RewardedVideo ad in the list as being available.
     * @return If available will return true.else false.
     */
    public static boolean hasRewardedVideo(double threshold) {
        // The threshold is passed through unchanged; its meaning is decided by the core object.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo =
                dynamicApi != null ? dynamicApi.getWudiRewardedVideo() : null;

        //Check if ad is available.
        return wudiRewardedVideo != null && wudiRewardedVideo.hasRewardedVideo(threshold);
    }

    /**
     * Load RewardedVideo, The loading result is returned by WudiRewardedVideoListener.
     */
    public static void loadRewardedVideo() {
        // Unlike show and has, a missing SDK is logged here; a missing rewarded video object is
        // ignored silently.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        if (dynamicApi != null) {
            Advertising wudiRewardedVideo = dynamicApi.getWudiRewardedVideo();
            if (wudiRewardedVideo != null) {
                wudiRewardedVideo.load();
            }
        } else {
            Log.e(TAG, "WudiAds Sdk has not Initialized.");
        }
    }

    /**
     * Remove a WudiRewardedVideoListener
     * @param listener a WudiRewardedVideoListener
     */
    public static void removeRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (listener == null) {
            return;
        }

        // Removed locally first so a later sync cannot add it back to the core object.
        sWudiRewardedVideoListener.remove(listener);

        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo =
                dynamicApi != null ? dynamicApi.getWudiRewardedVideo() : null;
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.removeRewardedVideoListener(listener);
        }
    }

    /**
     * Display a RewardedVideo.
     */
    public static void showRewardedVideo() {
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo =
                dynamicApi != null ? dynamicApi.getWudiRewardedVideo() : null;

        // Without a loaded SDK this does nothing and no listener callback fires.
        if (wudiRewardedVideo != null) {
            wudiRewardedVideo.showRewardedVideo();
        }
    }

    /**
     * Update the RewardedVideoListener in the core module to keep in sync with in the list.
     */
    public static void syncListener() {
        // Re-adds every queued listener to the core object; whether repeats are filtered there is
        // up to that object.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiRewardedVideo wudiRewardedVideo =
                dynamicApi != null ? dynamicApi.getWudiRewardedVideo() : null;

        if (wudiRewardedVideo != null) {
            // The list lock keeps other threads from adding or removing during the iteration.
            synchronized (sWudiRewardedVideoListener) {
                for (WudiRewardedVideoListener listener : sWudiRewardedVideoListener) {
                    wudiRewardedVideo.addRewardedVideoListener(listener);
                }
            }
        }
    }
}
