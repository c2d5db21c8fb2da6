// Stand-in for React Native's WritableArray, for running this library without the real one.
package com.facebook.react.bridge;

/** An array built by native code for JavaScript. */
public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(ReadableMap value);

    void pushArray(ReadableArray value);
}
