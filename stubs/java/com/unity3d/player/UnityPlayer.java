// Stand-in for Unity's com.unity3d.player.UnityPlayer, for running this library without the real one.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game's view: an empty FrameLayout with no id. */
public class UnityPlayer extends FrameLayout {

    /** The activity that shows the player; set by UnityPlayerActivity. */
    public static Activity currentActivity;

    /** Every UnitySendMessage call as {gameObject, method, data}, oldest first. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Records and prints a message that the game would receive. */
    public static void UnitySendMessage(String gameObject, String method, String data) {
        sentMessages.add(new String[] {gameObject, method, data});
        System.out.println("[unity] UnitySendMessage(" + gameObject + ", " + method + ", " + data + ")");
        System.out.flush();
    }
}
