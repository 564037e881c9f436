// Stand-in for the MoPub SDK's com.mopub.network.ImpressionListener.
package com.mopub.network;

public interface ImpressionListener {
    void onImpression(String adUnitId, ImpressionData impressionData);
}
