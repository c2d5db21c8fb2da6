// Stand-in for React Native's DefaultHardwareBackBtnHandler, for running this library without the real one.
package com.facebook.react.modules.core;

/** The back action used when JavaScript does not handle the back button. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
