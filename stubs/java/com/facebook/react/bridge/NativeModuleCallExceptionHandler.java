// Stand-in for React Native's NativeModuleCallExceptionHandler, for running this library without the real one.
package com.facebook.react.bridge;

/** Receives the exceptions that native module calls throw. */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
