// Stand-in for React Native's Callback, for running this library without the real one.
package com.facebook.react.bridge;

/** A JavaScript function that native code calls back with its results. */
public interface Callback {
    void invoke(Object... args);
}
