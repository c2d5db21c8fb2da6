/*
 * Singleton bridge between the Unity player and the UnitySocial SDK. Game code calls its public
 * methods, most of which forward to one UnitySocial instance. SDK events travel back as
 * UnitySendMessage calls to the game object named at initialize. initialize must come first: it
 * finds UnityPlayer.currentActivity and that activity's mUnityPlayer view by reflection, creates
 * and initializes the SDK instance, and attaches it to the view's id. JSON strings from the game
 * are parsed here into bundles, arrays or push options, and maps from the SDK are turned into JSON
 * strings before they are sent.
 */
package com.zenbevio.unitysocial;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zenbevio.unitysocial.proguard.annotations.Keep;
import com.zenbevio.unitysocial.data.DataUtils;
import com.zenbevio.unitysocial.logging.Logger;
import com.zenbevio.unitysocial.pushnotification.PushNotificationOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class UnityWrapper {
    /**
     * Null until initializeSocial reaches createInstance; the forwarding methods below use it
     * without a check, so a successful initialize is their precondition.
     */
    private UnitySocial socialInstance;
    private String eventListenerName = null;
    /**
     * The reflected static UnitySendMessage of UnityPlayer. Once it is set, later initialize calls
     * return early; while it is null, sendUnityMessage logs an error instead of sending.
     */
    private Method unitySendMessageMethod = null;

    /**
     * The holder class is loaded only on the first getInstance call, so the singleton is created
     * lazily, and class initialization guarantees it is created just once.
     */
    private static class InstanceHolder {
        public static final UnityWrapper instance = new UnityWrapper();
    }

    private UnityWrapper() {
    }

    public static UnityWrapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The listener name is stored before the setup, so callbacks raised during it already reach
     * the game object, and even when initializeSocial returns early, so a later call can change
     * which game object receives events.
     */
    public void initialize(String organizationId, String eventListenerName, String pushNotificationJSON) {
        this.eventListenerName = eventListenerName;
        initializeSocial(organizationId, pushNotificationJSON);
    }

    private void initializeSocial(String organizationId, String pushNotificationOptions) {
        // Setup is skipped only after UnitySendMessage has been found; a run in which that lookup
        // failed does not block a repeat.
        if (unitySendMessageMethod != null) {
            Logger.warning("Unity wrapper is already initialized...");
            return;
        }
        Class unityPlayerClass = null;
        Object unityActivity = null;
        Object unityPlayerObject = null;
        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = unityPlayerClass.getField("currentActivity");
            // currentActivity is static, hence the null receiver.
            unityActivity = activityField.get(null);

            // The field may be declared on a superclass of the game's activity, so the search
            // climbs the class hierarchy.
            Field unityPlayerField = findUnityPlayerField(unityActivity.getClass());
            if (unityPlayerField == null) {
                Logger.error("Cannot access mUnityPlayer. Aborting.");
                return;
            }
            // getDeclaredField also finds non-public fields, and reading those requires this call.
            unityPlayerField.setAccessible(true);

            unityPlayerObject = unityPlayerField.get(unityActivity);
            // isInstance also rejects null, so an unset field aborts here before the cast to
            // ViewGroup further down.
            if (!unityPlayerClass.isInstance(unityPlayerObject)) {
                Logger.error("Found a mUnityPlayer field but it's not the correct type. Aborting.");
                return;
            }
        } catch (ClassNotFoundException e) {
            Logger.error("Something went wrong while accessing unity player");
            return;
        } catch (NoSuchFieldException e) {
            Logger.error("Something went wrong while accessing currentActivity field");
            return;
        } catch (IllegalAccessException e) {
            Logger.error("Something went wrong while accessing unity activity");
            return;
        }

        try {
            // A failed lookup is only logged; setup continues and the SDK still starts, but
            // messages to Unity are then dropped with an error log.
            unitySendMessageMethod = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (NoSuchMethodException e) {
            Logger.error("Error getting class or method of com.unity3d.player.UnityPlayer, method UnitySendMessage(string, string, string). " + e.getLocalizedMessage());
        }

        socialInstance = UnitySocial.createInstance((Activity) unityActivity);
        // The listener is set before initialize so that any callback the SDK raises from
        // initialize already has a receiver.
        socialInstance.setListener(new Listener());

        // Null or malformed JSON yields null options, which initialize receives unchanged.
        PushNotificationOptions options = parsePushNotificationOptions(pushNotificationOptions);

        socialInstance.initialize((Activity) unityActivity, organizationId, options);

        ViewGroup unityPlayerViewGroup = (ViewGroup) unityPlayerObject;
        int viewId = unityPlayerViewGroup.getId();
        // A view without an id reports View.NO_ID, which is -1, so a fixed resource id is assigned
        // to give attachToWindow a usable host id.
        if (viewId < 0) {
            viewId = R.id.unity_social_host_view_id;
            unityPlayerViewGroup.setId(R.id.unity_social_host_view_id);
        }
        Logger.info("Unity Player view id: " + viewId);

        socialInstance.attachToWindow(viewId);
    }

    // Walks up the class hierarchy looking for the mUnityPlayer field.
    private static Field findUnityPlayerField(Class<?> c) throws ClassNotFoundException {
        Field field = null;
        while (c != null && c != Object.class) {
            try {
                field = c.getDeclaredField("mUnityPlayer");
                break;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        return field;
    }

    private PushNotificationOptions parsePushNotificationOptions(String pushNotificationJSON) {
        PushNotificationOptions options = null;
        try {
            if (pushNotificationJSON != null) {
                // Both backend and senderId are required: a missing key throws JSONException,
                // which is logged and leaves options null, so partial options are never built.
                JSONObject optionsJSON = new JSONObject(pushNotificationJSON);
                PushNotificationOptions.Builder optionsBuilder = PushNotificationOptions.builder();
                optionsBuilder.setBackend(optionsJSON.getString("backend"));
                optionsBuilder.setSenderId(optionsJSON.getString("senderId"));
                options = optionsBuilder.build();
            }
        } catch (JSONException e) {
            Logger.error("Error parsing push notification options.");
        }
        return options;
    }

    public void showNotificationActorOnLeftTop(float offset) {
        socialInstance.showNotificationActorOnLeftTop(offset);
    }

    public void showNotificationActorOnLeftBottom(float offset) {
        socialInstance.showNotificationActorOnLeftBottom(offset);
    }

    public void showNotificationActorOnRightTop(float offset) {
        socialInstance.showNotificationActorOnRightTop(offset);
    }

    public void showNotificationActorOnRightBottom(float offset) {
        socialInstance.showNotificationActorOnRightBottom(offset);
    }

    public void hideNotifications() {
        socialInstance.hideNotifications();
    }

    public void entryPointClicked() {
        socialInstance.entryPointClicked();
    }

    public void enableEntryPointUpdatesWithImageSize(int sizeInPhysicalPixels) {
        socialInstance.enableEntryPointUpdates(sizeInPhysicalPixels);
    }

    public void disableEntryPointUpdates() {
        socialInstance.disableEntryPointUpdates();
    }

    /**
     * Returns the SDK's state map as a JSON object string for the game side.
     */
    public String getEntryPointState() {
        Map<String, Object> data = socialInstance.getEntryPointState();
        return new JSONObject(data).toString();
    }

    public void setManifestServer(String server) {
        socialInstance.setManifestServer(server);
    }

    /**
     * Invalid JSON is logged, and setColorTheme is not called.
     */
    public void setColorTheme(String colorThemeJSON) {
        try {
            Bundle colorThemeBundle = DataUtils.jsonToBundle(new JSONObject(colorThemeJSON));
            socialInstance.setColorTheme(colorThemeBundle);
        } catch (JSONException e) {
            Logger.error("Error setting color theme");
        }
    }

    public boolean isReady() {
        return socialInstance.isReady();
    }

    /**
     * Returns true regardless of whether initialize has run.
     */
    public boolean isSupported() {
        return true;
    }

    public void startSession() {
        socialInstance.startSession();
    }

    /**
     * Malformed JSON is logged, and endSession is not called on the SDK.
     */
    public void endSession(String contextBundleJSON) {
        try {
            Bundle contextBundle = DataUtils.jsonToBundle(new JSONObject(contextBundleJSON));
            socialInstance.endSession(contextBundle);
        } catch (JSONException e) {
            Logger.error("Error parsing endSession data");
        }
    }

    /**
     * The JSON must be an array read element by element, e.g. ["vip","beta"] becomes
     * {"vip","beta"}; any parse error drops the whole call.
     */
    public void addTags(String tagsArrayJSON) {
        try {
            JSONArray tagsArray = new JSONArray(tagsArrayJSON);
            String[] tagsStringArray = new String[tagsArray.length()];
            for (int i = 0; i < tagsArray.length(); i++) {
                tagsStringArray[i] = tagsArray.getString(i);
            }
            socialInstance.addTags(tagsStringArray);
        } catch (JSONException e) {
            Logger.error("Error parsing add tags data");
        }
    }

    public void removeTags(String tagsArrayJSON) {
        try {
            JSONArray tagsArray = new JSONArray(tagsArrayJSON);
            String[] tagsStringArray = new String[tagsArray.length()];
            for (int i = 0; i < tagsArray.length(); i++) {
                tagsStringArray[i] = tagsArray.getString(i);
            }
            socialInstance.removeTags(tagsStringArray);
        } catch (JSONException e) {
            Logger.error("Error parsing remove tags data");
        }
    }

    @Keep
    private void pauseEngine(boolean paused) {
    }

    /**
     * Passes a message from the game to the SDK object's own unityMessageReceived, found on its
     * runtime class so the abstract type need not declare it; getDeclaredMethod searches only that
     * exact class, not its superclasses.
     */
    @Keep
    private void unityMessageReceived(String method, String jsonData) {
        try {
            Method methodToInvoke = socialInstance.getClass().getDeclaredMethod("unityMessageReceived", String.class, String.class);
            methodToInvoke.setAccessible(true);
            methodToInvoke.invoke(socialInstance, method, jsonData);
        } catch (NoSuchMethodException e) {
            Logger.error("Error finding method unityMessageReceived");
        } catch (InvocationTargetException e) {
            Logger.error("Error invoking unityMessageReceived");
        } catch (IllegalAccessException e) {
            Logger.error("Error accessing unityMessageReceived");
        }
    }

    private void sendUnityMessage(String gameObjectName, String methodName, String data) {
        // Null data becomes an empty string, so the Unity call always receives three strings.
        if (data == null)
            data = "";

        if (unitySendMessageMethod == null) {
            Logger.error("UnitySendMessageMethod is not found...");
        } else {
            try {
                // UnitySendMessage is static, hence the null receiver; the target object is
                // eventListenerName, which stays null until initialize is called.
                unitySendMessageMethod.invoke(null, gameObjectName, methodName, data);
            } catch (InvocationTargetException e) {
                Logger.error("Error invoking UnitySendMessage");
            } catch (IllegalAccessException e) {
                Logger.error("Error accessing UnitySendMessage");
            }
        }
    }

    /**
     * Forwards each SDK event to Unity as a method name on the listener game object, with a JSON
     * payload or an empty string.
     */
    @Keep
    private class Listener extends UnitySocial.Listener {
        @Override
        public void gameShouldPause() {
            sendUnityMessage(eventListenerName, "UnitySocialGameShouldPause", "");
        }

        @Override
        public void gameShouldResume() {
            sendUnityMessage(eventListenerName, "UnitySocialGameShouldResume", "");
        }

        @Override
        public void rewardClaimed(Map<String, Object> reward) {
            String rewardJSONString = new JSONObject(reward).toString();
            sendUnityMessage(eventListenerName, "UnitySocialRewardClaimed", rewardJSONString);
        }

        @Override
        public void challengeStarted(Map<String, Object> contextData, Map<String, Object> gameData) {
            // Wraps both maps under fixed keys, e.g. {"challenge":{...},"metadata":{...}}.
            Map<String, Map<String, Object>> data = new HashMap<>();
            data.put("challenge", contextData);
            data.put("metadata", gameData);
            String dataJSON = new JSONObject(data).toString();
            sendUnityMessage(eventListenerName, "UnitySocialChallengeStarted", dataJSON);
        }

        @Override
        public void updateEntryPointState(Map<String, Object> updateData) {
            String dataJSON = new JSONObject(updateData).toString();
            sendUnityMessage(eventListenerName, "UnitySocialUpdateEntryPointState", dataJSON);
        }

        @Override
        public void initialized(boolean isSupported) {
            // Produces {"isSupported":true} or {"isSupported":false}.
            Map<String, Boolean> data = new HashMap<>();
            data.put("isSupported", isSupported);
            String dataJSON = new JSONObject(data).toString();
            sendUnityMessage(eventListenerName, "UnitySocialInitialized", dataJSON);
        }

        /**
         * Lets the SDK send any method name and payload to the same game object.
         */
        @Keep
        private void unitySendMessage(String method, String data) {
            sendUnityMessage(eventListenerName, method, data);
        }
    }
}
