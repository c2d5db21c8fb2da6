// Stand-in for React Native's ReactPackage, for running this library without the real one.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** A group of native modules and view managers added to a ReactInstanceManager. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext context);

    List<ViewManager> createViewManagers(ReactApplicationContext context);
}
