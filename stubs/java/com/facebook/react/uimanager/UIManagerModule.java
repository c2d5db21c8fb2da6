// Stand-in for React Native's UIManagerModule, for running this library without the real one.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/** The "UIManager" module: holds the view managers and the event dispatcher. */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    public UIManagerModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /** Stand-in helper: registers viewManager under its getName(). */
    public void addViewManager(ViewManager viewManager) {
        viewManagers.put(viewManager.getName(), viewManager);
    }

    /** Stand-in helper: the view manager named name, or null. */
    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }
}
