/*
 * Stores string values in the private SharedPreferences file "wudi.prop", opened through the
 * context that WudiAttribution.init saves. The advertising-ID accessors are the public wrappers
 * over the package-private get and set helpers. Every call needs init to have set the context
 * first.
 */
package com.zenrovik.attribution;

import android.content.Context;
import android.content.SharedPreferences;

public class WudiPre {

    private static final String PROP_NAME = "wudi.prop";

    private WudiPre() {
    }

    public static void setAdvertisingId(String id) {
        setString("advertising_id", id);
    }

    public static String getAdvertisingId() {
        // Returns null when no advertising ID has been saved.
        return getString("advertising_id", null);
    }

    static void setString(String key, String value) {
        Context context = WudiAttribution.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE);
        // apply() writes asynchronously, but a later getString in the same process already sees
        // the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    static String getString(String key, String defaultValue) {
        Context context = WudiAttribution.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }
}
