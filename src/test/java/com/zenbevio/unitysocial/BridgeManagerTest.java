/*
 * Checks the bridge manager's reload and deinitialize calls on the shared host. setUp fetches the
 * player view from the host that TestHost starts once per JVM. attachPoints and rootViews then
 * collect its attach-point children and the React root views inside them. Each test drives a
 * bridge method through JSBridge.call with output captured and reads back the resulting React
 * context. Because the host outlives each test, the deinitialize test ends with a reload so that
 * later tests in the class still find a ready wrapper.
 */
package com.zenbevio.unitysocial;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BridgeManagerTest {
    private ViewGroup player;

    @Before
    public void setUp() throws Exception {
        // The host view id resolves to the player view, whose direct children are the ones scanned
        // for attach points.
        player = TestHost.startUnity().findViewById(R.id.unity_social_host_view_id);
    }

    private List<ViewGroup> attachPoints() {
        List<ViewGroup> attachPoints = new ArrayList<>();
        for (int i = 0; i < player.getChildCount(); i++) {
            // Only direct children with the attach point id count; nested views are not searched.
            if (player.getChildAt(i).getId() == R.id.us_attach_point) {
                attachPoints.add((ViewGroup) player.getChildAt(i));
            }
        }
        return attachPoints;
    }

    private List<View> rootViews() {
        List<View> roots = new ArrayList<>();
        for (ViewGroup attachPoint : attachPoints()) {
            for (int j = 0; j < attachPoint.getChildCount(); j++) {
                // Fails the test if an attach point holds anything other than a React root view.
                assertTrue(attachPoint.getChildAt(j) instanceof ReactRootView);
                roots.add(attachPoint.getChildAt(j));
            }
        }
        return roots;
    }

    private ReactApplicationContext js(ReactApplicationContext context, String method) {
        // Capturing output also drains the main looper, so any context swap posted by the call has
        // finished before the current context is read back; after deinitialize that context is
        // null.
        TestHost.output(() -> JSBridge.call(context, "USBridgeManager", method, "[]"));
        return JSBridge.currentContext();
    }

    /** Reload destroys the React context, detaches the old attach point and puts the new root view in one over the player. */
    @Test
    public void reloadRebuildsHostOverPlayer() {
        ReactApplicationContext old = JSBridge.currentContext();
        int attachPoints = attachPoints().size();
        List<View> before = rootViews();
        ReactApplicationContext fresh = js(old, "reload");
        assertNotNull(fresh);
        assertNotSame(old, fresh);
        assertFalse(old.hasActiveCatalystInstance());
        assertTrue(UnityWrapper.getInstance().isReady());
        List<View> after = rootViews();
        // Removing the roots seen before leaves only the ones built by the reload, so a size of 1
        // means exactly one fresh root was built.
        after.removeAll(before);
        assertEquals(1, after.size());
        // An unchanged attach point count shows the old attach point was replaced rather than a
        // second one added beside it.
        assertEquals(attachPoints, attachPoints().size());
    }

    /** Deinitialize tears the host down until a reload builds it again. */
    @Test
    public void deinitializeTearsDownUntilReload() {
        ReactApplicationContext old = JSBridge.currentContext();
        assertNull(js(old, "deinitialize"));
        assertFalse(UnityWrapper.getInstance().isReady());
        assertFalse(old.hasActiveCatalystInstance());
        // Reloading after deinitialize brings the wrapper back to ready, which leaves the shared
        // host usable for the rest of the class.
        assertNotNull(js(old, "reload"));
        assertTrue(UnityWrapper.getInstance().isReady());
    }
}
