// Stand-in for React Native's ReactContextBaseJavaModule, for running this library without the real one.
package com.facebook.react.bridge;

/** Base class of native modules that keep their ReactApplicationContext. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext context;

    public ReactContextBaseJavaModule(ReactApplicationContext context) {
        this.context = context;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return context;
    }
}
