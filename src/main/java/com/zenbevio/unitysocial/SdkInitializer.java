/*
 * Registers one ApiKeyProvider.ActivityTracker with the host Application. Repeat calls for the
 * same application are skipped, so lifecycle events aren't delivered twice.
 */
package com.zenbevio.unitysocial;

import android.app.Application;
import android.content.Context;

/**
 * Registers ApiKeyProvider's activity tracking with the host application, once for each
 * application.
 */
class SdkInitializer {
    private static Application registeredWith = null;

    static synchronized void initialize(Context appContext) {
        // A context that isn't an Application, such as an activity, is ignored. A different
        // Application replaces registeredWith and gets its own tracker.
        if (appContext instanceof Application && appContext != registeredWith) {
            registeredWith = (Application) appContext;
            registeredWith.registerActivityLifecycleCallbacks(new ApiKeyProvider.ActivityTracker());
        }
    }
}
