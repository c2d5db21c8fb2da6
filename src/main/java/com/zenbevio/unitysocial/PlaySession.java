/*
 * Static front for play sessions that forwards every call to GameServicesNativeWrapper. init
 * passes the configuration and achievement and leaderboard data through, begin and end mark a
 * session, and sendEvent flattens a map of named floats into parallel arrays. The private
 * onStartSession and onEndSession are marked @Keep and are not called in this class. They pass
 * each notification to the single listener stored by setSessionCallbacks and do nothing while none
 * is stored.
 */
package com.zenbevio.unitysocial;

import com.zenbevio.unitysocial.proguard.annotations.Keep;
import com.zenbevio.unitysocial.communication.GameServicesNativeWrapper;

import java.util.Map;
import java.util.Set;

/**
 * Class to use for PlaySession related functions.
 */
@Keep
public class PlaySession {
    @Keep
    public interface PlaySessionEventListener {
        void onStartSession();

        void onEndSession();
    }

    public static void init(String configurationParam, String achievementData, String leaderboardData) {
        GameServicesNativeWrapper.initialize(configurationParam, achievementData, leaderboardData);
    }

    /**
     * Begin a new PlaySession.
     */
    public static void begin() {
        GameServicesNativeWrapper.playSessionBegin();
    }

    /**
     * End the current play session.
     */
    public static void end() {
        GameServicesNativeWrapper.playSessionEnd();
    }

    /**
     * @param event Event to send, as named float values.
     */
    public static void sendEvent(Map<String, Float> event) {
        // Keys and values are copied in the key set's iteration order, so index ix in both arrays
        // refers to one entry; e.g. {"score": 3.5} becomes ["score"] and [3.5]. Every value must
        // be non-null, since each is unboxed into a float.
        Set<String> keys = event.keySet();
        String[] keysArray = keys.toArray(new String[keys.size()]);
        float[] floatsArray = new float[keysArray.length];
        for (int ix = 0; ix < keysArray.length; ix++) {
            floatsArray[ix] = event.get(keysArray[ix]);
        }
        // The third array is left empty, so only float values are sent through this path.
        GameServicesNativeWrapper.playSessionSendEvent2(keysArray, floatsArray, new String[0] /*no string events*/);
    }

    /**
     * Holds only one listener: a later setSessionCallbacks replaces it, and passing null clears
     * it.
     */
    private static PlaySessionEventListener listener = null;

    @Keep
    private static void onStartSession() {
        if (null != listener) {
            listener.onStartSession();
        }
    }

    @Keep
    private static void onEndSession() {
        if (null != listener) {
            listener.onEndSession();
        }
    }

    public static void setSessionCallbacks(PlaySessionEventListener handlers) {
        listener = handlers;
    }
}
