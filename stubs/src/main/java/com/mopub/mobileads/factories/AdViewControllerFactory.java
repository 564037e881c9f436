// Stand-in for the MoPub SDK's com.mopub.mobileads.factories.AdViewControllerFactory: MoPubView and
// MoPubInterstitial make their controller through `instance` (replaceable by reflection).
package com.mopub.mobileads.factories;

import android.content.Context;

import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubAd;

public class AdViewControllerFactory {
    private static AdViewControllerFactory instance = new AdViewControllerFactory();

    public static AdViewController create(Context context, MoPubAd moPubAd) {
        return instance.internalCreate(context, moPubAd);
    }

    protected AdViewController internalCreate(Context context, MoPubAd moPubAd) {
        return new AdViewController(context, moPubAd);
    }
}
