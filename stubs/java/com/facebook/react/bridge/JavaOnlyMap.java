// Stand-in for React Native's JavaOnlyMap, for running this library without the real one.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map kept in Java, in insertion order. Values are null, Boolean, Number, String, ReadableMap
 * or ReadableArray.
 */
class JavaOnlyMap implements WritableMap {
    /**
     * Code in this package can read and change this map directly, while React Native keeps the
     * backing map of its JavaOnlyMap private.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public boolean isNull(String key) {
        return values.get(key) == null;
    }

    @Override
    public boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    @Override
    public double getDouble(String key) {
        return ((Number) values.get(key)).doubleValue();
    }

    @Override
    public int getInt(String key) {
        return ((Number) values.get(key)).intValue();
    }

    @Override
    public String getString(String key) {
        return (String) values.get(key);
    }

    @Override
    public ReadableMap getMap(String key) {
        return (ReadableMap) values.get(key);
    }

    @Override
    public ReadableArray getArray(String key) {
        return (ReadableArray) values.get(key);
    }

    @Override
    public ReadableType getType(String key) {
        return Arguments.typeOf(values.get(key));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }
}
