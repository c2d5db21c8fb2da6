/*
 * Keeps one process-wide current activity and fans its lifecycle events out to registered
 * listeners. It also reads the API key through that activity's package manager. ActivityTracker,
 * once registered with the Application, updates the current activity on each resume and then calls
 * every listener; setActivity sets it directly. Reads and writes of currentActivity go through the
 * class lock, while the listener list is copy-on-write, so it is iterated without locking.
 */
package com.zenbevio.unitysocial;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenbevio.unitysocial.logging.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the host's current activity and tells listeners when activities change, resume, pause or
 * are destroyed. The API key comes from the host app's manifest meta-data.
 */
public class ApiKeyProvider {
    /**
     * Called by ActivityTracker, in registration order, on whatever thread delivers the
     * Application's lifecycle callbacks.
     */
    public interface ActivityListener {
        void onActivityChanged(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Key of the entry in the application-level manifest meta-data.
     */
    private static final String API_KEY_META_DATA = "com.zenbevio.unitysocial.ApiKey";

    /**
     * Guarded by the class lock, which the synchronized static methods and ActivityTracker share.
     */
    private static Activity currentActivity = null;
    /**
     * Copy-on-write: a listener added while an event is being delivered receives events from the
     * next one on, and iteration never throws ConcurrentModificationException.
     */
    private static final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized Activity getActivity() {
        return currentActivity;
    }

    public static synchronized void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Duplicates are kept, so a listener added twice gets each event twice.
     */
    public static void addActivityListener(ActivityListener listener) {
        listeners.add(listener);
    }

    /**
     * Null when there is no activity yet or the host app declares no key.
     */
    public static String getApiKey() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        try {
            // The activity supplies only its package manager and package name, so any activity of
            // the host app yields the same key.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no meta-data at all or lacks this entry; a non-string
            // value also comes back null from Bundle.getString.
            return info.metaData == null ? null : info.metaData.getString(API_KEY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Can't read the API key: " + e.getMessage());
            return null;
        }
    }

    /**
     * Registered with the Application by SdkInitializer. A resumed activity other than the
     * current one becomes current, announced before its resume.
     */
    static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            boolean changed;
            // The swap happens under the lock, but listeners are called outside it. A listener can
            // therefore call getActivity without blocking, and it sees the new activity.
            synchronized (ApiKeyProvider.class) {
                changed = activity != currentActivity;
                currentActivity = activity;
            }
            // Each listener gets changed and then resumed before the next listener runs. Resuming
            // the same activity after a pause sends only resumed.
            for (ActivityListener listener : listeners) {
                if (changed) {
                    listener.onActivityChanged(activity);
                }
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pause and destroy leave currentActivity untouched; a destroyed activity stays
            // current until another one resumes.
            for (ActivityListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }

        /**
         * Created, started, stopped and save-state events are not forwarded to listeners.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
