/*
 * Static helpers for the ad code: reading the host app's version code, building a JSON summary of
 * device and locale, parsing numbers with a fallback, and handing work to the downloader's
 * executor. The methods that touch the platform catch any Throwable, log it and return a fallback
 * instead of throwing.
 */
package com.zenrovik.ads.sdk;

import android.content.Context;
import android.os.Build;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.loader.FileDownloader;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AdUtils {

    /**
     * The app's version code; 0 when it cannot be read.
     */
    public static int getAppVersion() {
        try {
            Context context = WudiAd.getContext();
            // A null context makes this line throw, and the catch turns that into 0, the same as a
            // failed package lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    /**
     * The runnable goes to FileDownloader.EXECUTOR, so it shares that executor with file
     * downloads.
     */
    public static void loadAsync(Runnable runnable) {
        FileDownloader.EXECUTOR.execute(runnable);
    }

    /**
     * Null or unparsable text such as "1,5" throws inside parseDouble and gives defValue, while
     * "1.5" gives 1.5.
     */
    public static double parseDouble(String value, double defValue) {
        try {
            return Double.parseDouble(value);
        } catch (Throwable e) {
            return defValue;
        }
    }

    /**
     * The device_info parameter: device and locale facts as JSON text.
     */
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            Locale locale = Locale.getDefault();
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("language", locale.getLanguage());
            info.put("country", locale.getCountry());
            info.put("timezone", TimeZone.getDefault().getID());
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        // If a put fails, the keys added before it are still returned.
        return info.toString();
    }
}
