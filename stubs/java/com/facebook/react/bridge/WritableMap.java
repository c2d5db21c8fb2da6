// Stand-in for React Native's WritableMap, for running this library without the real one.
package com.facebook.react.bridge;

/** A map built by native code for JavaScript. */
public interface WritableMap extends ReadableMap {
    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
