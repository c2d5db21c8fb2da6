// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity, for running this library without the real one.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** The game's activity: shows a UnityPlayer as its content view. */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
    }
}
