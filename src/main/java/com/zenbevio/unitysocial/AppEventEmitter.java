/*
 * Turns native happenings into named device events for JavaScript through React's
 * RCTDeviceEventEmitter. These cover entry-point taps, sessions, tags, Unity messages, push tokens
 * and push messages. Every public method builds a WritableMap, from a Bundle or by hand, and
 * funnels into send. send holds the instance lock and emits only once a React context has been
 * set. The single instance is created lazily by the holder class on the first getInstance.
 */
package com.zenbevio.unitysocial;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zenbevio.unitysocial.logging.Logger;

/**
 * Sends every native event to JavaScript. Until a React context is set, events are logged and
 * dropped.
 */
public class AppEventEmitter {
    /**
     * Guarded by the instance lock; setting it back to null stops delivery again.
     */
    private ReactContext reactContext = null;

    /**
     * Holder idiom: the JVM creates INSTANCE once, when this nested class is first loaded, with no
     * extra locking.
     */
    private static class InstanceHolder {
        private static final AppEventEmitter INSTANCE = new AppEventEmitter();
    }

    private AppEventEmitter() {
    }

    public static AppEventEmitter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void setReactContext(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Synchronized so the context can't change between the null check and the emit; the emit
     * itself runs while holding the lock.
     */
    public synchronized void send(String eventName, WritableMap params) {
        if (reactContext == null) {
            Logger.warning("No React context, dropping event " + eventName);
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Events without data pass null params, so JavaScript listeners receive null as the payload.
     */
    public void onEntryPointClicked() {
        send("USEntryPointClicked", null);
    }

    public void startSession() {
        send("USStartSession", null);
    }

    public void endSession(Bundle session) {
        // Arguments.fromBundle converts the Bundle's values into their React map types.
        send("USEndSession", Arguments.fromBundle(session));
    }

    public void addTags(String[] tags) {
        send("USAddTags", tagsMap(tags));
    }

    public void removeTags(String[] tags) {
        send("USRemoveTags", tagsMap(tags));
    }

    public void sendUnityMessage(String method, String message) {
        WritableMap params = Arguments.createMap();
        params.putString("method", method);
        params.putString("message", message);
        send("USUnityMessage", params);
    }

    public void updateNotificationActorPosition(Bundle position) {
        send("USNotificationActorPosition", Arguments.fromBundle(position));
    }

    public void updateEntryPointSettings(Bundle settings) {
        send("USEntryPointSettings", Arguments.fromBundle(settings));
    }

    public void onTokenRefreshed(String token) {
        WritableMap params = Arguments.createMap();
        params.putString("token", token);
        send("USPushTokenRefreshed", params);
    }

    public void onPushMessage(Bundle message) {
        send("USPushMessage", Arguments.fromBundle(message));
    }

    /**
     * Wraps the tags in order under one key: ["a", "b"] gives {"tags": ["a", "b"]}, and an empty
     * array gives {"tags": []}.
     */
    private static WritableMap tagsMap(String[] tags) {
        WritableArray array = Arguments.createArray();
        for (String tag : tags) {
            array.pushString(tag);
        }
        WritableMap params = Arguments.createMap();
        params.putArray("tags", array);
        return params;
    }
}
