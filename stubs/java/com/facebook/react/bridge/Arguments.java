// Stand-in for React Native's Arguments, for running this library without the real one.
package com.facebook.react.bridge;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

/** Makes the Java-only maps and arrays passed between native code and JavaScript. */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** Copies a Bundle; nested Bundles become maps, arrays and lists become arrays. */
    public static WritableMap fromBundle(Bundle bundle) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (String key : bundle.keySet()) {
            map.values.put(key, toBridge(bundle.get(key)));
        }
        return map;
    }

    /**
     * Turns a Bundle, org.json or plain Java value into a bridge value: null, Boolean, Number,
     * String, map or array. Floats become the Double they print as; unknown objects their string.
     */
    static Object toBridge(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            JavaOnlyMap map = new JavaOnlyMap();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.values.put(key, toBridge(json.opt(key)));
            }
            return map;
        } else if (value instanceof List || value instanceof JSONArray || value.getClass().isArray()) {
            JavaOnlyArray array = new JavaOnlyArray();
            int size = value instanceof List ? ((List<?>) value).size()
                    : value instanceof JSONArray ? ((JSONArray) value).length() : Array.getLength(value);
            for (int i = 0; i < size; i++) {
                array.values.add(toBridge(value instanceof List ? ((List<?>) value).get(i)
                        : value instanceof JSONArray ? ((JSONArray) value).opt(i) : Array.get(value, i)));
            }
            return array;
        } else if (value instanceof Float) {
            return Double.valueOf(value.toString());
        } else if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Unknown objects become their toString() here, whereas React Native's Arguments throws
        // IllegalArgumentException for a value it cannot convert.
        return value.toString();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        return ReadableType.String;
    }
}
