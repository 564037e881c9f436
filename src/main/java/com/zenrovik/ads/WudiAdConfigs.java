/*
 * Holds fixed SDK constants: the version name and code, plus a channel flag.
 */
package com.zenrovik.ads;

public class WudiAdConfigs {
	public static final String SDK_VERSION_NAME = "0.0.7";
	public static final int SDK_VERSION_CODE = 7;
	public static final boolean CHINA_CHANNEL = false;

	private WudiAdConfigs() {
	}
}
