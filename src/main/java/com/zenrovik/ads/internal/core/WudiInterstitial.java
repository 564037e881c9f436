/*
 * Interstitial format: manages listeners, reports readiness with or without a bid price, and shows
 * the ad.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiInterstitialListener;

public interface WudiInterstitial extends Advertising {
    void addInterstitialListener(WudiInterstitialListener listener);

    void removeInterstitialListener(WudiInterstitialListener listener);

    boolean hasInterstitial();

    boolean hasInterstitial(double bidPrice);

    void showInterstitial();
}
