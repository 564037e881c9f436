/*
 * Wraps the caller's listener so that, when ResourceManager finishes init, it is published as the
 * DynamicApi and both public ad classes resync their listeners before the caller is told.
 */
package com.zenrovik.ads.internal.loader;

import android.content.Context;

import com.zenrovik.ads.WudiInterstitially;
import com.zenrovik.ads.WudiRewardedVideos;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.loader.ResourceManager;
import com.zenrovik.attribution.SdkInitializedListener;

/**
 * Starts the core and hands it to the public API once it reports initialized.
 */
public final class SdkBootstrap {

    /**
     * volatile, and null until the init callback runs; getDynamicApi returns null before then.
     */
    private static volatile DynamicApi dynamicApi;

    public static void init(Context context, final SdkInitializedListener listener) {
        ResourceManager.getInstance().init(context, new SdkInitializedListener() {
            @Override
            public void onInitialized() {
                dynamicApi = ResourceManager.getInstance();
                WudiRewardedVideos.syncListener();
                WudiInterstitially.syncListener();
                // A null caller listener is allowed.
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    public static DynamicApi getDynamicApi() {
        return dynamicApi;
    }
}
