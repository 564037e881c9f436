/*
 * Static accessors over one private preferences file, looked up through WudiAd.getContext() on
 * every call, so each call needs that context to be available. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.zenrovik.ads.prefs;

import android.content.Context;

import com.zenrovik.ads.WudiAd;

import java.util.UUID;

public class SharedPrefs {

    public static final String PREFS_NAME = "wudi.prop";

    private static final String KEY_AGE_COLLECTED = "age_collected";

    private static final String KEY_ADVERTISING_ID = "advertising_id";

    private static final String KEY_SDK_VERSION = "sdk_version";

    private static final String KEY_RANDOM_UUID = "random_uuid";

    private static final String KEY_ECPM_LIST = "ecpm_list";

    public static int getInt(String key, int defValue) {
        return WudiAd.getContext().
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
            getInt(key, defValue);
    }

    public static String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, null);
    }

    public static String getString(String key, String defValue) {
        return WudiAd.getContext().
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
            getString(key, defValue);
    }

    public static void setAdvertisingId(String id) {
        putString(KEY_ADVERTISING_ID, id);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return WudiAd.getContext().
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
            getBoolean(key, defValue);
    }

    public static String getEcpmList() {
        return getString(KEY_ECPM_LIST, null);
    }

    public static void setEcpmList(String value) {
        putString(KEY_ECPM_LIST, value);
    }

    public static void putInt(String key, int value) {
        WudiAd.getContext().
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
            edit().
            putInt(key, value).
            apply();

    }

    public static void putString(String key, String value) {
        WudiAd.getContext().
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
            edit().
            putString(key, value).
            apply();
    }

    public static void putBoolean(String key, boolean value) {
        WudiAd.getContext().
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
            edit().
            putBoolean(key, value).
            apply();
    }

    /**
     * Generated on first use and persisted, so later calls return the same value as long as the
     * stored data remains.
     */
    public static String getRandomUuid() {
        String uuid = getString(KEY_RANDOM_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            putString(KEY_RANDOM_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Returns the version stored before this call, or 0 if there was none, and writes 2 only when
     * it differs. For example, a first run returns 0 and stores 2, and later runs return 2.
     */
    public static int updateSdkVersion() {
        int version = getInt(KEY_SDK_VERSION, 0);
        if (version != 2) {
            putInt(KEY_SDK_VERSION, 2);
        }
        return version;
    }

    public static boolean isAgeCollected() {
        return getBoolean(KEY_AGE_COLLECTED, false);
    }

    /**
     * Only ever sets true; nothing here clears the flag.
     */
    public static void setAgeCollected() {
        putBoolean(KEY_AGE_COLLECTED, true);
    }

}
