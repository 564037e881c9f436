// Stand-in for the MoPub SDK's com.mopub.network.ImpressionData: the impression JSON, kept in the
// private field mJson that com.zenrovik.ads.mopub.MoPubUtils reads by reflection.
package com.mopub.network;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject mJson;

    ImpressionData(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJsonRepresentation() {
        return mJson;
    }
}
