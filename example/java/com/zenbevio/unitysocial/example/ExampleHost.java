/*
 * Drives the library from a script of calls under Robolectric. run starts VendorServer, builds and
 * sets up a UnityPlayerActivity, then reads the calls file line by line. Each line goes to a
 * UnityWrapper method by reflection, to a React module through JSBridge, or to a timed wait. After
 * every line the main looper is idled, so work the call posted runs before the next line. The
 * activity field is shared between run and waitFor, so waitFor relies on run having built it
 * first.
 */
package com.zenbevio.unitysocial.example;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JSBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.unitysocial.UnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import vendorstub.VendorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the library's host: the Unity player stand-in activity under Robolectric, the vendor
 * server stand-in, and the JavaScript side through the React Native stand-in's bridge. Reads the
 * calls file named by -Dcalls, one call a line:
 * <pre>
 * unity &lt;method&gt; &lt;args...&gt;          UnityWrapper method by name; the last argument takes the rest
 * js &lt;Module&gt;.&lt;method&gt; &lt;JSON array&gt;  a React module method, as JavaScript calls it
 * wait &lt;seconds&gt;                   runs the main looper while asynchronous work finishes
 * </pre>
 * Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Set once in run before any call line is read; waitFor looks up the player view in it.
     */
    private UnityPlayerActivity activity;

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to standard output, so the library's logs interleave with
        // the host's own printed lines.
        ShadowLog.stream = System.out;
        VendorServer.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // Falls back to example/calls.txt, relative to the working directory, when no -Dcalls
        // property is given.
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            // Trimming first means indented comments and lines holding only spaces are skipped
            // too.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits off only the first word: "js USSocialManager.gameShouldPause []" gives "js"
            // and "USSocialManager.gameShouldPause []", and the rest keeps its inner spaces.
            String[] parts = line.split("\\s+", 2);
            // A bare keyword gives an empty rest; for "wait", Double.parseDouble("") then throws
            // and ends the run.
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "unity":
                    callUnity(rest);
                    break;
                case "js":
                    // The module and method come from the first word, split at its first dot. The
                    // JSON array defaults to "[]" when nothing follows the name, which matches a
                    // method with no parameters.
                    String[] call = rest.split("\\s+", 2);
                    String[] name = call[0].split("\\.", 2);
                    // Without a current context there is nothing to call into, so the line is
                    // reported and skipped.
                    if (JSBridge.currentContext() == null) {
                        System.out.println("[host] no JavaScript is running");
                    } else {
                        JSBridge.call(JSBridge.currentContext(), name[0], name[1], call.length > 1 ? call[1] : "[]");
                    }
                    break;
                case "wait":
                    waitFor(Double.parseDouble(rest));
                    break;
                default:
                    System.out.println("[host] unknown call: " + parts[0]);
            }
            // Idling after every line runs whatever the call posted to the main thread, so the
            // next line sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Calls a UnityWrapper method as Unity's AndroidJavaObject.Call does: by name, whatever its
     * access, with the arguments converted to the parameter types.
     */
    private void callUnity(String line) throws Exception {
        // Only the first method with a matching name is used, so for an overloaded name the one
        // chosen depends on the getDeclaredMethods order, which Java leaves undefined.
        String[] nameAndArgs = line.split("\\s+", 2);
        for (Method method : UnityWrapper.class.getDeclaredMethods()) {
            if (!method.getName().equals(nameAndArgs[0])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // The split limit equals the parameter count, so the last argument keeps its spaces:
            // for a method with two parameters, the arguments "a b c" become "a" and "b c".
            String[] raw = types.length == 0 ? new String[0] : nameAndArgs[1].split("\\s+", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(raw[i], types[i]);
            }
            // Needed because getDeclaredMethods also returns non-public methods, and invoke would
            // refuse those with IllegalAccessException.
            method.setAccessible(true);
            Object result;
            try {
                // The call goes to UnityWrapper.getInstance(); a static method ignores that
                // receiver.
                result = method.invoke(UnityWrapper.getInstance(), args);
            } catch (InvocationTargetException e) {
                System.out.println("[host] " + method.getName() + " threw " + e.getCause());
                return;
            }
            // Void methods print nothing; any other method prints its result, null included.
            if (method.getReturnType() != void.class) {
                System.out.println("[host] " + method.getName() + " returned " + result);
            }
            return;
        }
        System.out.println("[host] UnityWrapper has no method " + nameAndArgs[0]);
    }

    /**
     * Only int, float and boolean are parsed; every other parameter type receives the raw text, or
     * null for the word "null". Boolean.parseBoolean gives false for anything but "true" in any
     * letter case, so "yes" becomes false. Bad numbers throw NumberFormatException.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return "null".equals(value) ? null : value;
    }

    private void waitFor(double seconds) throws InterruptedException {
        // Wall-clock deadline: 1.5 seconds puts it 1500 ms ahead, and the cast truncates fractions
        // of a millisecond.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            // Idling every 20 ms lets main-thread callbacks from background work run during the
            // wait, not only at its end.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ViewGroup player = (ViewGroup) activity.findViewById(com.zenbevio.unitysocial.R.id.unity_social_host_view_id);
        // Reports only when the host view is a UnityPlayer that has children; a plain layout or an
        // empty player prints nothing.
        if (player instanceof UnityPlayer && player.getChildCount() > 0) {
            View attachPoint = player.findViewById(com.zenbevio.unitysocial.R.id.us_attach_point);
            System.out.println("[host] over the player's view: " + (attachPoint == null ? "nothing"
                    : "attach point holding " + ((ViewGroup) attachPoint).getChildCount() + " React root view(s)"));
        }
    }
}
