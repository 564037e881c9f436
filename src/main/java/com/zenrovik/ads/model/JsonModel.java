/*
 * Small reflective JSON binder. Types implement parseFromJson to fill themselves from a string,
 * JsonParser decides how to build a value from a reflected Type, and JsonList parses JSON arrays
 * into lists. JsonParser and JsonList call each other, so nested lists of models are handled
 * recursively.
 */
package com.zenrovik.ads.model;

import com.zenrovik.ads.core.TypeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonModel {

    void parseFromJson(String jsonStr, Type type) throws JSONException;

    class JsonParser {
        public static <T> T parse(Type type, String jsonStr) throws JSONException {
            T obj = null;
            // A null type or string yields null, as does a raw class that is neither String, a
            // JsonModel nor a List.
            if (type != null && jsonStr != null) {
                Class<?> clazz = TypeUtils.getRawClass(type);
                if (clazz != null) {
                    if (clazz == String.class) {
                        obj = (T) jsonStr;
                    } else if (JsonModel.class.isAssignableFrom(clazz)) {
                        // The instance is created reflectively and then fills itself from the
                        // whole string.
                        obj = (T) TypeUtils.newInstance(clazz);
                        if (obj instanceof JsonModel) {
                            ((JsonModel) obj).parseFromJson(jsonStr, type);
                        }
                    } else if (List.class.isAssignableFrom(clazz)) {
                        // For a List type, the result is the JsonList's backing ArrayList, not the
                        // JsonList itself.
                        JsonList jsonList = new JsonList();
                        jsonList.parseFromJson(jsonStr, type);
                        obj = (T) jsonList.getData();
                    }
                }
            }
            return obj;
        }
    }

    class JsonList implements JsonModel {
        public final List data = new ArrayList();

        private List getData() {
            return data;
        }

        @Override
        public void parseFromJson(String jsonStr, Type type) throws JSONException {
            // The element type comes from the list's generic type, e.g. List<WorthRecord> gives
            // WorthRecord. A null raw class leaves the list empty.
            Type itemType = TypeUtils.getElementType(type);
            Class itemClass = TypeUtils.getRawClass(itemType);
            if (itemClass != null) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                // Nested lists recurse once per List level in the type, e.g.
                // List<List<WorthRecord>> yields a list of lists.
                if (List.class.isAssignableFrom(itemClass)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JsonList jsonList = new JsonList();
                        jsonList.parseFromJson(jsonArray.optString(i), itemType);
                        this.data.add(jsonList.data);
                    }
                } else if (JsonModel.class.isAssignableFrom(itemClass)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is taken as a string via optString and parsed through
                        // JsonParser.
                        this.data.add(JsonParser.parse(itemType, jsonArray.optString(i)));
                    }
                }
            }
        }
    }
}
