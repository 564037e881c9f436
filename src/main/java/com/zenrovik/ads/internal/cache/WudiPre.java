/*
 * Keeps small SDK values in the private SharedPreferences file wudi.prop, reached through
 * WudiAd.getContext(), so that context must be available before any method here is used. The typed
 * getters and setters open the file by name on each call. They write with apply, which updates the
 * in-memory values at once and saves them to disk later, so a read right after a write already
 * sees the new value.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiAdConfigs;

import java.util.UUID;

public class WudiPre {
	private static final String PROP_NAME = "wudi.prop";

	private WudiPre() {
	}

	public static void setAdvertisingId(String aid) {
		setString("advertising_id", aid);
	}

	public static String getAdvertisingId() {
		return getString("advertising_id", null);
	}

	/**
	 * The first call creates and stores a random UUID; later calls return that same value until
	 * the app's data is cleared.
	 */
	public static String getRandom_uuid() {
		String uuid = getString("random_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			setString("random_uuid", uuid);
		}
		return uuid;
	}

	/**
	 * Returns the code stored before this call, then stores the current one. On a fresh install it
	 * returns 0 and saves 7, and later calls return 7; after an upgrade from code 6 it returns 6
	 * once.
	 */
	public static int getVersion() {
		int version = getInt("sdk_version", 0);
		if (version != WudiAdConfigs.SDK_VERSION_CODE) {
			setInt("sdk_version", WudiAdConfigs.SDK_VERSION_CODE);
		}
		return version;
	}

	public static void setEcpmList(String json) {
		setString("ecpm_list", json);
	}

	public static String getEcpmList() {
		return getString("ecpm_list", null);
	}

	public static boolean isAgeCollected() {
		return getBoolean("age_collected", false);
	}

	public static void setAgeCollected() {
		setBoolean("age_collected", true);
	}

	static void setBoolean(String name, boolean value) {
		WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).edit().putBoolean(name, value).apply();
	}

	static boolean getBoolean(String name, boolean defValue) {
		return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).getBoolean(name, defValue);
	}

	static void setInt(String name, int value) {
		WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).edit().putInt(name, value).apply();
	}

	static int getInt(String name, int defValue) {
		return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).getInt(name, defValue);
	}

	static void setString(String name, String value) {
		WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).edit().putString(name, value).apply();
	}

	static String getString(String name, String defValue) {
		return WudiAd.getContext().getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE).getString(name, defValue);
	}
}
