/*
 * Checks under Robolectric how the library follows the host's activities. The first test has a
 * second activity take over the React host and the attached UI. The second checks that
 * ApiKeyProvider's tracker orders its events and reads the key from manifest meta-data. The
 * helpers build activities holding a view under the host id the library attaches to, and find the
 * React root inside the attach point. Output checks rely on the "[react]" lines the library
 * prints, captured by TestHost.output.
 */
package com.zenbevio.unitysocial;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendorstub.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {
    /**
     * A separate class, so events and printed output name it OtherActivity, distinct from the
     * plain Activity.
     */
    public static class OtherActivity extends Activity {
    }

    private static <T extends Activity> ActivityController<T> withHostView(Class<T> type) {
        // The content is set between create and start, so the host view already exists when resume
        // announces the activity.
        ActivityController<T> controller = Robolectric.buildActivity(type).create();
        FrameLayout host = new FrameLayout(controller.get());
        host.setId(R.id.unity_social_host_view_id);
        controller.get().setContentView(host);
        return controller.start().resume().visible();
    }

    private static boolean hasReactRoot(Activity activity) {
        ViewGroup attachPoint = activity.findViewById(R.id.us_attach_point);
        // Only the attach point's first child is checked.
        return attachPoint != null && attachPoint.getChildAt(0) instanceof ReactRootView;
    }

    /** Another activity takes over the React host and UI; its pause and destroy reach the host. */
    @Test
    public void anotherActivityTakesOverReactHost() throws Exception {
        VendorServer.start();
        Activity first = withHostView(Activity.class).get();
        UnitySocial instance = UnitySocial.createInstance(first);
        instance.initialize(first, "org");
        // The instance is attached only after isReady holds, waited for through
        // TestHost.waitUntil.
        TestHost.waitUntil(instance::isReady);
        instance.attachToWindow(R.id.unity_social_host_view_id);
        assertTrue(hasReactRoot(first));

        // A list lets the lambda hand the controller back, since a lambda can't assign to a local
        // variable.
        List<ActivityController<OtherActivity>> second = new ArrayList<>();
        String resumed = TestHost.output(() -> second.add(withHostView(OtherActivity.class)));
        OtherActivity other = second.get(0).get();
        assertSame(other, ApiKeyProvider.getActivity());
        // (?s) lets .* span lines; the pattern requires the first activity's host destroy line to
        // print before OtherActivity's resume line.
        assertTrue(resumed, resumed.matches("(?s).*\\[react\\] host destroy Activity\n.*\\[react\\] resume OtherActivity\n.*"));
        assertTrue(hasReactRoot(other));

        // Each lifecycle step is captured on its own, so every assertion sees only the output that
        // step caused.
        String paused = TestHost.output(() -> second.get(0).pause());
        assertTrue(paused, paused.contains("[react] pause OtherActivity"));
        String destroyed = TestHost.output(() -> second.get(0).stop().destroy());
        assertTrue(destroyed, destroyed.contains("[react] host destroy OtherActivity"));
    }

    /** ApiKeyProvider rules: change announced before resume, none on re-resume; API key from meta-data. */
    @Test
    public void tracksCurrentActivityAndReadsApiKey() throws Exception {
        // Registers the tracker with the test application, so Robolectric's lifecycle calls reach
        // ApiKeyProvider's listeners.
        SdkInitializer.initialize(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        ApiKeyProvider.addActivityListener(new ApiKeyProvider.ActivityListener() {
            public void onActivityChanged(Activity a) {
                events.add("changed " + a.getClass().getSimpleName());
            }

            public void onActivityResumed(Activity a) {
                events.add("resumed " + a.getClass().getSimpleName());
            }

            public void onActivityPaused(Activity a) {
                events.add("paused " + a.getClass().getSimpleName());
            }

            public void onActivityDestroyed(Activity a) {
                events.add("destroyed " + a.getClass().getSimpleName());
            }
        });
        // setup drives the activity through to resume, so its first resume announces a change.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and resuming the same activity adds only "resumed", with no second "changed".
        first.pause().resume();
        ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).setup();
        // Pause and destroy don't change the current activity, so OtherActivity is still current
        // afterwards, as asserted below.
        second.pause().stop().destroy();
        assertEquals(Arrays.asList("changed Activity", "resumed Activity", "paused Activity", "resumed Activity",
                "changed OtherActivity", "resumed OtherActivity", "paused OtherActivity",
                "destroyed OtherActivity"), events);
        assertSame(second.get(), ApiKeyProvider.getActivity());

        // Null because the test application's manifest has no such meta-data yet.
        assertNull(ApiKeyProvider.getApiKey());
        Bundle metaData = new Bundle();
        metaData.putString("com.zenbevio.unitysocial.ApiKey", "key-1");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Writes the meta-data into the package info the shadow package manager stores, which
        // getApplicationInfo then returns.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("key-1", ApiKeyProvider.getApiKey());
    }
}
