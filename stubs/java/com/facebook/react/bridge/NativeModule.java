// Stand-in for React Native's NativeModule, for running this library without the real one.
package com.facebook.react.bridge;

/** A native object callable from JavaScript by its name. */
public interface NativeModule {
    String getName();
}
