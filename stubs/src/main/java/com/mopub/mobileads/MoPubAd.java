// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubAd: what an AdViewController serves.
package com.mopub.mobileads;

public interface MoPubAd {
}
