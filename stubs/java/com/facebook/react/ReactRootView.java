// Stand-in for React Native's ReactRootView, for running this library without the real one.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The view a React application runs in; starting it makes the manager build its context. */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager manager;
    private String moduleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /** Creates the manager's context on first use and runs moduleName with the given props. */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle props) {
        this.manager = manager;
        this.moduleName = moduleName;
        manager.start(moduleName, props);
    }

    /** Stops the application shown in this view; the manager's context stays. */
    public void unmountReactApplication() {
        // Only forgets the manager and prints, while React Native's version also detaches the view
        // from the manager.
        if (manager != null) {
            System.out.println("[react] unmount " + moduleName);
            manager = null;
        }
    }
}
