/*
 * Abstract contract for the social SDK, plus a factory that loads the concrete implementation by
 * class name at runtime. createInstance first initializes SdkInitializer with the application
 * context. It then creates UnitySocialImpl reflectively through its no-argument constructor and
 * returns null if the class is missing, cannot be instantiated or cannot be accessed. The nested
 * Listener has empty default methods, so callers override only the events they need. Two overloads
 * fill in defaults: initialize without options passes null options, and attachToWindow without a
 * name uses "UnitySocialUI" as the game object name.
 */
package com.zenbevio.unitysocial;

import android.app.Activity;
import android.os.Bundle;

import com.zenbevio.unitysocial.proguard.annotations.Keep;
import com.zenbevio.unitysocial.logging.Logger;
import com.zenbevio.unitysocial.pushnotification.PushNotificationOptions;

import java.util.Map;

@Keep
public abstract class UnitySocial {
    /**
     * A class rather than an interface, so a subclass such as the wrapper's forwarder overrides
     * only the events it handles; every default does nothing.
     */
    @Keep
    public static class Listener {
        public void gameShouldPause() {
        }

        public void gameShouldResume() {
        }

        public void rewardClaimed(Map<String, Object> data) {
        }

        public void challengeStarted(Map<String, Object> contextData, Map<String, Object> gameData) {
        }

        public void initialized(boolean isSupported) {
        }

        public void updateEntryPointState(Map<String, Object> entryPointStateData) {
        }
    }

    public abstract void enableEntryPointUpdates(int sizeInPhysicalPixels);

    public abstract void disableEntryPointUpdates();

    public abstract void entryPointClicked();

    public abstract Map<String, Object> getEntryPointState();

    public abstract void setEntryPointState(Map<String, Object> state);

    public abstract void setManifestServer(String server);

    public abstract String getManifestServer();

    public abstract void setColorTheme(Bundle colorPrefsBundle);

    public abstract void setListener(Listener listener);

    public abstract Listener getListener();

    public abstract boolean isReady();

    public abstract void initialize(
            Activity activity,
            String organizationID,
            PushNotificationOptions options);

    public void initialize(
            Activity activity,
            String organizationID) {
        // Passes null as the options, the same value the wrapper passes when it has no push JSON
        // or cannot parse it.
        initialize(activity, organizationID, null);
    }

    public void attachToWindow(int hostViewId) {
        // Only the two-argument form is abstract, so implementations receive the default name
        // through it.
        attachToWindow(hostViewId, "UnitySocialUI");
    }

    public abstract void startSession();

    public abstract void endSession(Bundle contextBundle);

    public abstract void attachToWindow(int hostViewId, String gameObjectName);

    public abstract void showNotificationActorOnLeftTop(float offsetInWorldSpace);

    public abstract void showNotificationActorOnLeftBottom(float offsetInWorldSpace);

    public abstract void showNotificationActorOnRightTop(float offsetInWorldSpace);

    public abstract void showNotificationActorOnRightBottom(float offsetInWorldSpace);

    public abstract void hideNotifications();

    /**
     * Adds game tags.
     *
     * @param tags Array with string tags.
     */
    public abstract void addTags(String[] tags);

    /**
     * Removes game tags.
     *
     * @param tags Array with string tags.
     */
    public abstract void removeTags(String[] tags);

    /**
     * Callers must check the result for null, since each reflective failure is only logged and
     * leaves instance null. The implementation class needs an accessible no-argument constructor
     * for newInstance.
     */
    public static UnitySocial createInstance(Activity activity) {
        // Runs before the lookup, so SdkInitializer is set up even when no implementation is
        // found.
        SdkInitializer.initialize(activity.getApplicationContext());

        UnitySocial instance = null;
        try {
            Class<?> impl = Class.forName("com.zenbevio.unitysocial.UnitySocialImpl");
            instance = (UnitySocial) impl.newInstance();
        } catch (ClassNotFoundException e) {
            Logger.error("Can't find UnitySocial implementation :(");
        } catch (InstantiationException e) {
            Logger.error("Can't instantiate UnitySocial implementation :(");
        } catch (IllegalAccessException e) {
            Logger.error("Can't access UnitySocial implementation :(");
        }
        return instance;
    }
}
