/*
 * Collects app and device facts for request bodies (version code, package name, default time zone
 * ID, Unix time in seconds), computes MD5 hex strings, and reads the AppsFlyer UID. The
 * version-code and package-name helpers read the context that WudiAttribution.init stores, so they
 * only work after init has set it.
 */
package com.zenrovik.attribution;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TimeZone;

class Utils {

    private Utils() {
    }

    /**
     * versionCode is an int widened to long; if the package lookup fails, the result stays 0.
     */
    static long getAppVersionCode() {
        long result = 0;
        Context context = WudiAttribution.sContext;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    static String getPackageName() {
        return WudiAttribution.sContext.getPackageName();
    }

    static String getStringMD5(String msg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(msg.getBytes());
            // Sign 1 makes the digest a positive number. toString(16) drops leading zero nibbles,
            // so a digest starting with byte 0x0a prints as 31 characters until wrapTo32 pads it
            // back to 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return wrapTo32(bigInt.toString(16));
        } catch (Throwable e) {
            // On any failure, including a null msg, the input itself is returned instead of a
            // hash.
            return msg;
        }
    }

    // Left-pads the string with zeros up to 32 characters.
    static String wrapTo32(String msg) {
        if (msg == null) {
            return null;
        } else if (msg.length() < 32) {
            // Each recursive call adds one zero, so a 30-character string takes two calls. Strings
            // of 32 or more characters are returned unchanged.
            return wrapTo32("0" + msg);
        } else {
            return msg;
        }
    }

    static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    static long getTimestamp() {
        // Integer division truncates to whole seconds, so 1700000000999 ms becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    // Reads the AppsFlyer UID via reflection so the AppsFlyer SDK stays an optional dependency.
    static String getAppsFlyerId(Context context) {
        try {
            Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
            Method method = clazz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            // getInstance is static, so invoke receives no target object.
            Object obj = method.invoke(null);
            method = clazz.getDeclaredMethod("getAppsFlyerUID", Context.class);
            method.setAccessible(true);
            return (String) method.invoke(obj, context);
        } catch (Throwable e) {
            // Any failure returns null, for example when the class is absent. init treats null as
            // the SDK being missing.
            return null;
        }
    }
}
