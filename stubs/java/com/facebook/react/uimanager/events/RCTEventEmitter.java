// Stand-in for React Native's RCTEventEmitter, for running this library without the real one.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/** Delivers a view event to JavaScript. */
public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
