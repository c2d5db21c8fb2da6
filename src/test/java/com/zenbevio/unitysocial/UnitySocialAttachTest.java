/*
 * Checks UnitySocial's public set-up path without the shared TestHost. It builds a plain activity
 * whose content is a FrameLayout with the host view id, then calls createInstance,
 * setManifestServer, initialize and attachToWindow in that order. It then waits until the instance
 * is ready. The query on the manifest URL lets the request log prove that the configured server
 * was used exactly as given.
 */
package com.zenbevio.unitysocial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vendorstub.VendorServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnitySocialAttachTest {
    /** createInstance, setManifestServer, initialize and attachToWindow put the React UI in the host view. */
    @Test
    public void attachesReactRootToHostViewAfterManifestLoads() throws Exception {
        VendorServer server = VendorServer.start();
        // Only create runs here, so the host layout is set as content before start, resume and
        // visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        FrameLayout host = new FrameLayout(controller.get());
        host.setId(R.id.unity_social_host_view_id);
        controller.get().setContentView(host);
        Activity activity = controller.start().resume().visible().get();

        UnitySocial instance = UnitySocial.createInstance(activity);
        instance.setManifestServer(VendorServer.MANIFEST_URL + "?x=1");
        instance.initialize(activity, "org");
        instance.attachToWindow(R.id.unity_social_host_view_id);
        // Polls isReady while idling the main looper, failing after ten seconds.
        TestHost.waitUntil(instance::isReady);

        assertTrue(server.requests().contains("GET /manifest?x=1"));
        // The attach point is inserted inside the host view, with the React root view as its first
        // child.
        View attachPoint = host.findViewById(R.id.us_attach_point);
        assertTrue(attachPoint instanceof ViewGroup);
        assertTrue(((ViewGroup) attachPoint).getChildAt(0) instanceof ReactRootView);
    }
}
