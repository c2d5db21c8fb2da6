// Stand-in for React Native's ReadableMap, for running this library without the real one.
package com.facebook.react.bridge;

/** A map read from JavaScript. */
public interface ReadableMap {
    boolean hasKey(String key);

    boolean isNull(String key);

    boolean getBoolean(String key);

    double getDouble(String key);

    int getInt(String key);

    String getString(String key);

    ReadableMap getMap(String key);

    ReadableArray getArray(String key);

    ReadableType getType(String key);

    ReadableMapKeySetIterator keySetIterator();
}
