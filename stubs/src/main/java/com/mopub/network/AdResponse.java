// Stand-in for the MoPub SDK's com.mopub.network.AdResponse: one delivered ad with its impression
// data (private field mImpressionData, read by MoPubUtils by reflection). What a network would
// decide comes from system properties: mopub.stub.revenue (publisher_revenue, default "0.01") and
// mopub.stub.adgroup_type (default "marketplace").
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    private final ImpressionData mImpressionData;

    public AdResponse(String adUnitId) {
        JSONObject json = new JSONObject();
        try {
            json.put("adunit_id", adUnitId);
            json.put("adgroup_type", System.getProperty("mopub.stub.adgroup_type", "marketplace"));
            json.put("publisher_revenue", Double.parseDouble(System.getProperty("mopub.stub.revenue", "0.01")));
            json.put("network_placement_id", "stub-placement-" + adUnitId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mImpressionData = new ImpressionData(json);
    }

    public ImpressionData getImpressionData() {
        return mImpressionData;
    }
}
