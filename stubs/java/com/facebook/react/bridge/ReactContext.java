// Stand-in for React Native's ReactContext, for running this library without the real one.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Context that also holds the native modules, the current activity and the exception handler.
 * A context made with a root (ThemedReactContext) reads all of these from that root.
 */
public class ReactContext extends ContextWrapper {
    /** Prints each JavaScript event as "[js event] name payload". */
    private static final RCTDeviceEventEmitter EMITTER = (name, data) ->
            System.out.println("[js event] " + name + " " + JSBridge.toJson(data));

    final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final ReactContext root;
    private volatile Activity currentActivity;
    private NativeModuleCallExceptionHandler exceptionHandler;
    private volatile boolean destroyed;

    public ReactContext(Context base) {
        this(base, null);
    }

    protected ReactContext(Context base, ReactContext root) {
        super(base);
        this.root = root == null ? this : root;
    }

    /** Only DeviceEventManagerModule.RCTDeviceEventEmitter is available. */
    public <T> T getJSModule(Class<T> type) {
        // Only the device event emitter can be returned; any other type makes Class.cast throw
        // ClassCastException, whereas React Native's ReactContext gives a proxy for each
        // registered JavaScript module interface.
        return type.cast(EMITTER);
    }

    /** The first module that is an instance of type, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : root.modules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /** The module whose getName() is name, or null. */
    public NativeModule getNativeModule(String name) {
        return root.modules.get(name);
    }

    public boolean hasActiveCatalystInstance() {
        return !root.destroyed;
    }

    /** The resumed host activity; else this context's base when it is an activity; else null. */
    public Activity getCurrentActivity() {
        Activity activity = root.currentActivity;
        // Falling back to the base context is this stub's own; React Native's ReactContext returns
        // only the activity it was last given.
        if (activity == null && getBaseContext() instanceof Activity) {
            activity = (Activity) getBaseContext();
        }
        return activity;
    }

    public void onHostResume(Activity activity) {
        // Only records the activity; React Native's ReactContext also updates its lifecycle state
        // and calls each lifecycle listener's onHostResume.
        root.currentActivity = activity;
    }

    public void onHostDestroy() {
        root.currentActivity = null;
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        root.exceptionHandler = handler;
    }

    /** Passes e to the handler, or throws it when none is set. */
    public void handleException(Exception e) {
        NativeModuleCallExceptionHandler handler = root.exceptionHandler;
        if (handler != null) {
            handler.handleException(e);
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        } else {
            throw new RuntimeException(e);
        }
    }

    public void destroy() {
        root.destroyed = true;
        root.currentActivity = null;
        JSBridge.forget(root);
    }
}
