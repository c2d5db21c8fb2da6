// Stand-in for React Native's DeviceEventManagerModule, for running this library without the real one.
package com.facebook.react.modules.core;

/** Holder of the JavaScript event emitter interface. */
public class DeviceEventManagerModule {
    /** Sends an event to JavaScript; get one from ReactContext.getJSModule. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
