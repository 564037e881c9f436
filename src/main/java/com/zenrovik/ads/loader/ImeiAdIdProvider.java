/*
 * Reads the device IMEI once at construction and exposes it as the IdProvider id, always reporting
 * limit-ad-tracking as off.
 */
package com.zenrovik.ads.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.zenrovik.ads.internal.Log;

public class ImeiAdIdProvider implements IdProvider {

    public static final String TAG = "IMEIAdvertisingId";
    public final String imei;

    public ImeiAdIdProvider(Context context) {
        imei = readImei(context);
    }

    private String readImei(Context context) {
        String imei = "";
        // The check covers this process and uid; without READ_PHONE_STATE granted, the id stays
        // the empty string.
        int permissionInfo = context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid());
        if (PackageManager.PERMISSION_GRANTED == permissionInfo) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // API 26 and later use getImei, older versions getDeviceId; any exception is
                // logged and leaves the empty string.
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
        Log.d(TAG, "device imei = " + imei);
        return imei;
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return false;
    }

    @Override
    public String getId() {
        return imei;
    }
}
