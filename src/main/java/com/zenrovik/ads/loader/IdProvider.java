/*
 * Source of an ad id plus a limit-ad-tracking flag, with a static holder. getInstance lazily
 * creates an AdvertisingIdProvider under a class lock once WudiAd has a context, and returns null
 * before that. getId and isLimitAdTrackingEnabled never create the instance; until it exists they
 * return an empty string and false. getFallbackId returns null while fallbackInstance is unset.
 */
package com.zenrovik.ads.loader;

import android.content.Context;

import com.zenrovik.ads.WudiAd;

public interface IdProvider {
    String getId();

    boolean isLimitAdTrackingEnabled();

    class IdProviderHolder {
        public static IdProvider instance;
        public static IdProvider fallbackInstance;

        public static IdProvider getInstance() {
            synchronized (IdProviderHolder.class) {
                if (instance == null) {
                    Context context = WudiAd.getContext();
                    if (context != null) {
                        instance = new AdvertisingIdProvider(context);
                    }
                }
            }
            return instance;
        }

        public static String getId() {
            return instance != null ? instance.getId() : "";
        }

        public static String getFallbackId() {
            return fallbackInstance != null ? fallbackInstance.getId() : null;
        }

        public static boolean isLimitAdTrackingEnabled() {
            return instance != null && instance.isLimitAdTrackingEnabled();
        }
    }
}
