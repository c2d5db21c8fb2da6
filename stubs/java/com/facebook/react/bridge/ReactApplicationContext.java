// Stand-in for React Native's ReactApplicationContext, for running this library without the real one.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.uimanager.UIManagerModule;

/**
 * The context over the application that native modules get. It starts with a UIManagerModule
 * and becomes JSBridge.currentContext() until destroyed.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
        registerNativeModule(new UIManagerModule(this));
        JSBridge.remember(this);
    }

    /** Stand-in helper: makes module callable by its getName(). */
    public void registerNativeModule(NativeModule module) {
        // A module with an existing name replaces the earlier one, while React Native rejects
        // duplicates unless overriding is allowed.
        modules.put(module.getName(), module);
    }
}
