/*
 * Wraps android.util.Log so that each level prints only while the static debug flag is on, always
 * under the single WUDI_TAG.
 */
package com.zenrovik.ads.internal;

public final class Log {
    public static final String WUDI_TAG = "[WudiAds]";

    /**
     * Off by default and changed only through setDebug, which WudiAd.setDebug forwards to.
     */
    public static boolean debug = false;

    /**
     * The tag argument is accepted, but the result is always WUDI_TAG.
     */
    public static String getWudiTag(String tag) {
        return WUDI_TAG;
    }

    public static void d(String tag, String message) {
        if (debug) {
            android.util.Log.d(getWudiTag(tag), message);
        }
    }

    public static void e(String tag, String message) {
        if (debug) {
            android.util.Log.e(getWudiTag(tag), message);
        }
    }

    public static void i(String tag, String message) {
        if (debug) {
            android.util.Log.i(getWudiTag(tag), message);
        }
    }

    public static void setDebug(boolean setDebug) {
        debug = setDebug;
    }

    /**
     * Prints to standard error rather than logcat, and a null throwable is ignored.
     */
    public static void printStackTrace(Throwable e) {
        if (debug && e != null) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String message) {
        if (debug) {
            android.util.Log.v(getWudiTag(tag), message);
        }
    }

    public static void w(String tag, String message) {
        if (debug) {
            android.util.Log.w(getWudiTag(tag), message);
        }
    }
}
