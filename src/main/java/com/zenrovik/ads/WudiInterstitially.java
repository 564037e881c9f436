package com.zenrovik.ads;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.loader.SdkBootstrap;
import com.zenrovik.ads.internal.core.Advertising;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.WudiInterstitial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Interstitial advertising interfaces.<br>
 * Before you attempt to display an interstitial, you should call WudiInterstitially.loadInterstitial().
 * When we have Ad loaded into memory, {@link #hasInterstitial()} info it.<br>
 */
public class WudiInterstitially {
    public static final String TAG = "WudiInterstitially";

    /**
     * Listeners are kept here as well as in the core object, so they can be handed to it again
     * when it appears later.
     */
    public static final List<WudiInterstitialListener> sWudiInterstitialListener;
    static {
        // Synchronized list; syncListener holds its lock while it iterates.
        sWudiInterstitialListener = Collections.synchronizedList(new ArrayList<WudiInterstitialListener>());
    }

    /**
     * Register a WudiInterstitialListener
     *
     * @param listener a WudiInterstitialListener
     */
    public static void addInterstitialListener(WudiInterstitialListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are skipped in this list, but the listener is still passed to the core object
        // on every call.
        if (!sWudiInterstitialListener.contains(listener)) {
            sWudiInterstitialListener.add(listener);
        }

        // Before the SDK is ready there is no core object; the listener stays queued here until
        // syncListener runs.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiInterstitial wudiInterstitial =
                dynamicApi != null ? dynamicApi.getWudiInterstitial() : null;
        if (wudiInterstitial != null) {
            wudiInterstitial.addInterstitialListener(listener);
        }
    }

    /**
     * Returns whether there is a Interstitial ad in the list as being available.
     * @return If available will return true.else false.
     */
    public static boolean hasInterstitial() {
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiInterstitial wudiInterstitial =
                dynamicApi != null ? dynamicApi.getWudiInterstitial() : null;

        //Check if ad is available.
        return wudiInterstitial != null && wudiInterstitial.hasInterstitial();
    }

    /**
     * Returns whether there is a Interstitial ad in the list as being available.
     * @return If available will return true.else false.
     */
    public static boolean hasInterstitial(double threshold) {
        // The threshold is passed through unchanged; its meaning is decided by the core object.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiInterstitial wudiInterstitial =
                dynamicApi != null ? dynamicApi.getWudiInterstitial() : null;

        //Check if ad is available.
        return wudiInterstitial != null && wudiInterstitial.hasInterstitial(threshold);
    }

    /**
     * Load Interstitial, The loading result is returned by WudiInterstitialListener.
     */
    public static void loadInterstitial() {
        // Unlike show and has, a missing SDK is logged here; a missing interstitial object is
        // ignored silently.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        if (dynamicApi != null) {
            Advertising wudiInterstitial = dynamicApi.getWudiInterstitial();
            if (wudiInterstitial != null) {
                wudiInterstitial.load();
            }
        } else {
            Log.e(TAG, "WudiAds Sdk has not Initialized.");
        }
    }

    /**
     * Remove a WudiInterstitialListener
     * @param listener a WudiInterstitialListener
     */
    public static void removeInterstitialListener(WudiInterstitialListener listener) {
        if (listener == null) {
            return;
        }

        // Removed locally first so a later sync cannot add it back to the core object.
        sWudiInterstitialListener.remove(listener);

        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiInterstitial wudiInterstitial =
                dynamicApi != null ? dynamicApi.getWudiInterstitial() : null;
        if (wudiInterstitial != null) {
            wudiInterstitial.removeInterstitialListener(listener);
        }
    }

    /**
     * Display an interstitial.
     */
    public static void showInterstitial() {
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiInterstitial wudiInterstitial =
                dynamicApi != null ? dynamicApi.getWudiInterstitial() : null;

        // Without a loaded SDK this does nothing and no listener callback fires.
        if (wudiInterstitial != null) {
            wudiInterstitial.showInterstitial();
        }
    }

    /**
     * Update the InterstitialListener in the core module to keep in sync with in the list.
     */
    public static void syncListener() {
        // Re-adds every queued listener to the core object; whether repeats are filtered there is
        // up to that object.
        DynamicApi dynamicApi = SdkBootstrap.getDynamicApi();
        WudiInterstitial wudiInterstitial =
                dynamicApi != null ? dynamicApi.getWudiInterstitial() : null;

        if (wudiInterstitial != null) {
            // The list lock keeps other threads from adding or removing during the iteration.
            synchronized (sWudiInterstitialListener) {
                for (WudiInterstitialListener listener : sWudiInterstitialListener) {
                    wudiInterstitial.addInterstitialListener(listener);
                }
            }
        }
    }
}
