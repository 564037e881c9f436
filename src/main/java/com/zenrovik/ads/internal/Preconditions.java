/*
 * Simple string checks on URL schemes and required values that return false instead of throwing.
 */
package com.zenrovik.ads.internal;

import android.text.TextUtils;

public class Preconditions {
    public static final String TAG = "Preconditions";

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }

        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static boolean isMarketUrl(String url) {
        if (url == null) {
            return false;
        }

        return url.startsWith("market://");
    }

    /**
     * Null and "" both fail. The message is logged at error level only while Log debug is on.
     */
    public static boolean checkNotEmpty(String str, String msg) {
        if (TextUtils.isEmpty(str)) {
            Log.e(TAG, msg);
            return false;
        }
        return true;
    }
}
