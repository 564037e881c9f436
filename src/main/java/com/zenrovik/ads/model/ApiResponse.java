/*
 * Implements JsonModel by hand. Each parseFromJson reads its own scalar keys, then passes the
 * nested value back to JsonModel.JsonParser with the first type argument of the declared type. A
 * chain such as ApiResponse<Data<List<Campaign>>> therefore unfolds one level per call.
 */
package com.zenrovik.ads.model;

import com.zenrovik.ads.core.TypeUtils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer: {"code", "country_code", "age", "load_timeout", "data"}; data is parsed
 * as the declared T.
 */
public class ApiResponse<T> implements JsonModel {

    public int code;
    public String countryCode;
    public boolean age;
    public long loadTimeout;
    public T data;

    public int getCode() {
        return code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean getAge() {
        return age;
    }

    public long getLoadTimeout() {
        return loadTimeout;
    }

    public T getData() {
        return data;
    }

    @Override
    public void parseFromJson(String jsonStr, Type type) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        // opt getters do not throw on missing keys; they give 0, false or an empty string instead.
        this.code = jsonObj.optInt("code");
        this.countryCode = jsonObj.optString("country_code");
        this.age = jsonObj.optBoolean("age");
        this.loadTimeout = jsonObj.optLong("load_timeout");
        Object value = jsonObj.opt("data");
        // A missing or JSON-null data leaves the field null; toString re-serializes an object or
        // array so the nested parser gets text.
        if (value != null && value != JSONObject.NULL) {
            // For ApiResponse<Data<List<Campaign>>> this parses data as Data<List<Campaign>>.
            this.data = JsonParser.parse(TypeUtils.getElementType(type), value.toString());
        }
    }

    /**
     * {"list", "cache_ttl", "reward_amount"}; list is parsed as the declared T.
     */
    public static class Data<T> implements JsonModel {

        public T list;
        public int cacheTtl;
        public int rewardAmount;

        public T getList() {
            return list;
        }

        public int getCacheTtl() {
            return cacheTtl;
        }

        public int getRewardAmount() {
            return rewardAmount;
        }

        @Override
        public void parseFromJson(String jsonStr, Type type) throws JSONException {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.cacheTtl = jsonObj.optInt("cache_ttl");
            this.rewardAmount = jsonObj.optInt("reward_amount");
            Object value = jsonObj.opt("list");
            // Same rule one level down: for Data<List<Campaign>> the list is parsed as
            // List<Campaign>, and a missing list stays null.
            if (value != null && value != JSONObject.NULL) {
                this.list = JsonParser.parse(TypeUtils.getElementType(type), value.toString());
            }
        }
    }
}
