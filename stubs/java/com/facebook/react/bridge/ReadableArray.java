// Stand-in for React Native's ReadableArray, for running this library without the real one.
package com.facebook.react.bridge;

/** An array read from JavaScript. */
public interface ReadableArray {
    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);

    ReadableType getType(int index);
}
