// Stand-in for the IronSource SDK (com.ironsource.mediationsdk.IronSource): records the
// demand-only init key and units, shows nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.util.Arrays;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    public static volatile String initKey;
    public static volatile AD_UNIT[] initUnits;

    /**
     * Nothing is initialized; the real call starts the SDK.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        initKey = appKey;
        initUnits = adUnits;
        System.out.println("IronSource.initISDemandOnly(" + appKey + ", " + Arrays.toString(adUnits) + ")");
    }
}
