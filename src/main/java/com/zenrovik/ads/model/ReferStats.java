/*
 * Holds a value, its fetch time and a list of per-record worth entries, and converts them to and
 * from JSON. Writing builds a JSONObject by hand. Reading gets the list field's generic type by
 * reflection so JsonParser can build a List of WorthRecord. The top-level keys are refer_value,
 * fetch_time and list, and each record uses date, network_id, worth and country.
 */
package com.zenrovik.ads.model;

import com.zenrovik.ads.core.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferStats implements JsonSerializable,JsonModel {

    public double referValue;
    public long fetchTime;
    public List<WorthRecord> list;

    /**
     * One record, and toJson and parseFromJson use the same keys. A null string field is left out
     * by JSONObject.put and reads back as an empty string.
     */
    public static class WorthRecord implements JsonSerializable,JsonModel {
        public String date;
        public String networkId;
        public double worth;
        public String country;

        public void setWorth(double worth) {
            this.worth = worth;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        public void setNetworkId(String networkId) {
            this.networkId = networkId;
        }

        public String getNetworkId() {
            return networkId;
        }

        public double getWorth() {
            return worth;
        }

        @Override
        public Object toJson() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("date", date);
            jsonObj.put("network_id",networkId);
            // JSONObject.put rejects NaN and infinite doubles with a JSONException.
            jsonObj.put("worth",worth);
            jsonObj.put("country",country);
            return jsonObj;
        }

        @Override
        public void parseFromJson(String jsonStr, Type type) throws JSONException {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.date = jsonObj.optString("date");
            this.networkId = jsonObj.optString("network_id");
            // A missing or non-numeric worth reads as 0.0.
            this.worth = jsonObj.optDouble("worth", 0.0);
            this.country = jsonObj.optString("country");
        }
    }

    public void setReferValue(double referValue) {
        this.referValue = referValue;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public void setList(List<WorthRecord> list) {
        this.list = list;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public List<WorthRecord> getList() {
        return list;
    }

    public double getReferValue() {
        return referValue;
    }

    @Override
    public Object toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("refer_value", referValue);
        jsonObj.put("fetch_time", fetchTime);
        // A null list leaves the list key out. parseFromJson then gets a null string, and list is
        // set back to null.
        if (list != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                jsonArray.put(list.get(i).toJson());
            }
            jsonObj.put("list", jsonArray);
        }
        return jsonObj;
    }

    @Override
    public void parseFromJson(String jsonStr, Type type) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        // A missing or non-numeric value reads as 0.0, and a missing fetch_time reads as 0.
        this.referValue = jsonObj.optDouble("refer_value", 0.0D);
        this.fetchTime = jsonObj.optLong("fetch_time");
        // The generic type List<WorthRecord> is read from the field itself, because a class
        // literal would lose the element type.
        Field field = TypeUtils.getField(ReferStats.class,"list");
        // An empty array gives an empty list, while content that is not an array makes JSONArray
        // throw a JSONException.
        this.list = JsonParser.parse(field.getGenericType(), jsonObj.optString("list", null));
    }
}
