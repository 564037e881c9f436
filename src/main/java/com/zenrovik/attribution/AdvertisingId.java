/*
 * Source of the advertising ID and the limited-tracking flag. Holder keeps one shared instance and
 * builds it lazily.
 */
package com.zenrovik.attribution;

import android.content.Context;

interface AdvertisingId {
    class Holder {
        private static AdvertisingId sAdvertisingId;

        /**
         * Builds the instance at most once under the class lock. While WudiAttribution has no
         * context it returns null, and the next call tries again.
         */
        static AdvertisingId create() {
            synchronized (Holder.class) {
                if (sAdvertisingId == null) {
                    Context context = WudiAttribution.getContext();
                    if (context != null) {
                        sAdvertisingId = new GoogleAdvertisingId(context);
                    }
                }
            }
            return sAdvertisingId;
        }

        static String getAdvertisingTrackingId() {
            // Until create succeeds, these return an empty ID and false.
            return sAdvertisingId != null ? sAdvertisingId.getAdvertisingTrackingId() : "";
        }

        static boolean isLimitedAdTracking() {
            return sAdvertisingId != null && sAdvertisingId.isLimitedAdTracking();
        }
    }

    String getAdvertisingTrackingId();

    boolean isLimitedAdTracking();
}
