// Stand-in for React Native's ReactInstanceManager, for running this library without the real one.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns one ReactApplicationContext, built from the packages when a root view first starts, and
 * forwards the host activity's resume, pause and destroy to it. Each step prints a "[react]" line.
 */
public class ReactInstanceManager {
    /** Told when the context has been built. */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Builder config;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private ReactApplicationContext context;
    private Activity activity;

    private ReactInstanceManager(Builder config) {
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    /** The context, or null before the first start and after destroy. */
    public ReactContext getCurrentReactContext() {
        return context;
    }

    /** Called by ReactRootView: builds the context once, then tells the listeners. */
    void start(String moduleName, Bundle props) {
        System.out.println("[react] start " + moduleName + " bundle=" + config.bundleFile + " props="
                + JSBridge.toJson(props == null ? null : Arguments.fromBundle(props)));
        if (context != null) {
            return;
        }
        // Built at once on the caller's thread and no JavaScript bundle runs, whereas React Native
        // builds the context in the background and loads the bundle.
        context = new ReactApplicationContext(config.application);
        context.setNativeModuleCallExceptionHandler(config.exceptionHandler);
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        for (ReactPackage reactPackage : config.packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                uiManager.addViewManager(viewManager);
            }
        }
        if (activity != null) {
            context.onHostResume(activity);
        }
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        System.out.println("[react] resume " + activity.getClass().getSimpleName());
        this.activity = activity;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    /**
     * Only prints, and the context is not paused, so its lifecycle listeners never see a pause,
     * unlike React Native, which passes the pause on to the context.
     */
    public void onHostPause(Activity activity) {
        System.out.println("[react] pause " + activity.getClass().getSimpleName());
    }

    public void onHostDestroy(Activity activity) {
        System.out.println("[react] host destroy " + activity.getClass().getSimpleName());
        if (activity == this.activity) {
            this.activity = null;
            if (context != null) {
                context.onHostDestroy();
            }
        }
    }

    /** Drops the context; a later start builds a new one. */
    public void destroy() {
        System.out.println("[react] destroy");
        if (context != null) {
            context.destroy();
            context = null;
        }
        activity = null;
    }

    /** Collects the settings; the bundle file and module name are only printed. */
    public static class Builder {
        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;
        private String bundleFile;
        private NativeModuleCallExceptionHandler exceptionHandler;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setJSBundleFile(String bundleFile) {
            this.bundleFile = bundleFile;
            return this;
        }

        public Builder setJSMainModuleName(String name) {
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
            this.exceptionHandler = handler;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        /**
         * Ignored, so no developer support is set up even with the flag on, unlike React Native.
         */
        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        /** Accepted and ignored: the host counts as paused until onHostResume. */
        public Builder setInitialLifecycleState(LifecycleState state) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
