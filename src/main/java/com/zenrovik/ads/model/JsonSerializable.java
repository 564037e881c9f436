/*
 * Implemented by models that can turn themselves into a JSON value, such as the JSONObject built
 * in ReferStats.
 */
package com.zenrovik.ads.model;

import org.json.JSONException;

public interface JsonSerializable {

    Object toJson() throws JSONException;

}
