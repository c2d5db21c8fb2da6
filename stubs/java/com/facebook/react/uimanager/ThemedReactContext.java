// Stand-in for React Native's ThemedReactContext, for running this library without the real one.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/**
 * The context views are made with: it wraps base (usually the activity) and reads modules, the
 * current activity and the exception handler from the ReactApplicationContext.
 */
public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base, reactApplicationContext);
    }
}
