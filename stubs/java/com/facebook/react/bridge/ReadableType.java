// Stand-in for React Native's ReadableType, for running this library without the real one.
package com.facebook.react.bridge;

/** The kind of a value in a ReadableMap or ReadableArray. */
public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
