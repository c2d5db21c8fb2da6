/*
 * Supplies React Native with the library's native modules and its modal view manager. Each call
 * creates fresh modules bound to the given context. Only USSocialModule also gets the UnitySocial
 * instance this package was built with, which is how JavaScript calls reach that instance's
 * listener.
 */
package com.zenbevio.unitysocial;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zenbevio.unitysocial.modules.RecordingManagerModule;
import com.zenbevio.unitysocial.modules.USBridgeModule;
import com.zenbevio.unitysocial.modules.USExpressionEvaluator;
import com.zenbevio.unitysocial.modules.USFontLoaderModule;
import com.zenbevio.unitysocial.modules.USGameServicesManager;
import com.zenbevio.unitysocial.modules.USHelperUtilsModule;
import com.zenbevio.unitysocial.modules.USSocialModule;
import com.zenbevio.unitysocial.views.modal.USModalHostManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The native modules and views that the UnitySocial JavaScript uses.
 */
class UnitySocialPackage implements ReactPackage {
    /**
     * Shared by every React context this package serves, since createNativeModules passes it to
     * each new USSocialModule.
     */
    private final UnitySocial unitySocial;

    UnitySocialPackage(UnitySocial unitySocial) {
        this.unitySocial = unitySocial;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Modules are new on every call, so a React context built later gets its own set rather
        // than modules bound to an older context.
        return Arrays.<NativeModule>asList(
                new RecordingManagerModule(reactContext),
                new USBridgeModule(reactContext),
                new USExpressionEvaluator(reactContext),
                new USFontLoaderModule(reactContext),
                new USGameServicesManager(reactContext),
                new USHelperUtilsModule(reactContext),
                new USSocialModule(reactContext, unitySocial));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The modal manager is the only view manager, and it is created without the context.
        return Collections.<ViewManager>singletonList(new USModalHostManager());
    }
}
