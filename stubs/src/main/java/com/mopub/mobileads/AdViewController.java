// Stand-in for the MoPub SDK's com.mopub.mobileads.AdViewController: loads the ad of a banner or
// interstitial; fields mAdUnitId and mAdResponse are read by MoPubUtils by reflection.
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.network.AdResponse;

public class AdViewController {
    private String mAdUnitId;
    private AdResponse mAdResponse;

    public AdViewController(Context context, MoPubAd moPubAd) {}

    /**
     * No request is made; the real controller fetches the ad from the server.
     */
    void loadAd(String adUnitId) {
        mAdUnitId = adUnitId;
        mAdResponse = new AdResponse(adUnitId);
    }

    AdResponse getAdResponse() {
        return mAdResponse;
    }
}
