/*
 * Gives the tests one shared host and ways to let it make progress. startUnity builds the host
 * once and caches the activity in a static field. waitUntil and idle run the main looper so posted
 * work executes, and output captures System.out while an action runs. Inside startUnity the steps
 * must run in order: the vendor server starts before the activity and the wrapper, readiness is
 * awaited, and only then is the run-after-init call made.
 */
package com.zenbevio.unitysocial;

import android.os.Looper;

import com.facebook.react.bridge.JSBridge;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import vendorstub.VendorServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host the library runs in, and reading what the stand-ins print.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so the host starts once
 * per class.
 */
public final class TestHost {
    /**
     * Set on the first start and never cleared, so every later caller in the JVM gets the same
     * activity.
     */
    private static UnityPlayerActivity unityActivity = null;

    private TestHost() {
    }

    /**
     * Starts the vendor server and the Unity player activity, then initializes UnityWrapper as
     * Unity does and lets the JavaScript finish its start-up, once per JVM.
     */
    public static synchronized UnityPlayerActivity startUnity() throws Exception {
        if (unityActivity == null) {
            VendorServer.start();
            unityActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            // "Listener" is the receiver name that game-bound messages carry, and the JSON
            // supplies the push notification options.
            UnityWrapper.getInstance().initialize("test-org", "Listener", "{\"backend\":\"Firebase\",\"senderId\":\"42\"}");
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return UnityWrapper.getInstance().isReady();
                }
            });
            // Calls executeRunAfterInit the way the JavaScript would once start-up is complete;
            // the following idle runs whatever it posts.
            JSBridge.call(JSBridge.currentContext(), "USSocialManager", "executeRunAfterInit", "[]");
            idle();
        }
        return unityActivity;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from now. Each failed check idles the looper and sleeps 20
        // ms, which gives both main-thread and background work a chance to satisfy the condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the action printed to System.out, e.g. the "[js event] …" lines of the React Native
     * stand-in.
     */
    public static String output(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer at once. The idle inside the capture
        // includes output from work the action posted.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
            idle();
        } finally {
            // System.out is restored even when the action throws.
            System.setOut(original);
        }
        return buffer.toString();
    }
}
