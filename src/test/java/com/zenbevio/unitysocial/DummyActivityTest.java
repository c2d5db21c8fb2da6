/*
 * Drives DummyActivity, which asks for a permission chosen by an integer extra, and checks the
 * grant and denial broadcasts it sends through LocalBroadcastManager. Before each test, listen
 * registers a receiver that records every broadcast as a short "Action code" string in arrival
 * order. launch builds and sets up the activity with the extra, then drains the looper, and answer
 * feeds a result back for the permission the activity last requested. The arrays are indexed by
 * the launch code: 1 is the overlay permission handled through the settings screen, and 2 to 4 are
 * runtime permissions with rationale texts.
 */
package com.zenbevio.unitysocial;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {
    /**
     * The activity is launched with this key and the receiver reads it back from each broadcast,
     * so a recorded number always equals the launch code.
     */
    private static final String EXTRA = "com.zenbevio.unitysocial.DUMMY_ACTIVITY_PERMISSION_NAME";
    /**
     * Slots 0 and 1 are null because those codes name no runtime permission, which keeps the index
     * equal to the launch code.
     */
    private static final String[] PERMISSIONS = {null, null, "android.permission.CAMERA",
        "android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The zeros mirror the null slots and are never read.
     */
    private static final int[] RATIONALES = {0, 0, R.string.camera_permission_rationale,
        R.string.contacts_permission_rationale, R.string.storage_permission_rationale};

    /**
     * Holds entries such as "PermissionDenied 1" in the order they arrived, so the assertions
     * check order as well as content.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter("com.zenbevio.unitysocial.internal.PermissionGranted");
        filter.addAction("com.zenbevio.unitysocial.internal.PermissionDenied");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The greedy pattern strips everything up to the last dot, so the granted action
                // sent with extra 3 becomes "PermissionGranted 3"; a broadcast without the extra
                // records -1.
                broadcasts.add(intent.getAction().replaceFirst(".*\\.", "") + " " + intent.getIntExtra(EXTRA, -1));
            }
        }, filter);
    }

    private ActivityController<DummyActivity> launch(int extra) {
        Intent intent = new Intent(app, DummyActivity.class).putExtra(EXTRA, extra);
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class, intent).setup();
        // setup runs create, start and resume; idling afterwards lets posted work such as dialogs
        // and broadcasts happen before the test inspects anything.
        TestHost.idle();
        return controller;
    }

    private void answer(DummyActivity activity, int result) {
        // The request code and permission list come from the activity's own last request, so the
        // result matches it; one result is passed because each launch asks for a single
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        TestHost.idle();
    }

    /** Overlay: settings screen opened once, granted broadcast when allowed, denied broadcast when refused. */
    @Test
    public void overlayPermission() {
        // With overlays refused, the activity has to send the user to the settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<DummyActivity> controller = launch(1);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(controller.get().isFinishing());
        // Pausing then resuming stands for returning from settings: the activity checks again,
        // finds the permission still refused, finishes with a denial and opens no second settings
        // screen.
        controller.pause().resume();
        TestHost.idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
        assertEquals(Arrays.asList("PermissionDenied 1"), broadcasts);

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, the activity finishes at once and broadcasts the grant, which is
        // appended after the earlier denial.
        assertTrue(launch(1).get().isFinishing());
        assertEquals(Arrays.asList("PermissionDenied 1", "PermissionGranted 1"), broadcasts);
    }

    /** Runtime permissions: the named permission is requested; grant and denial are broadcast with the launch code. */
    @Test
    public void runtimePermissionGrantedOrDenied() {
        for (int extra = 2; extra <= 4; extra++) {
            // Each code is launched twice, granted and then denied, so the broadcasts alternate
            // per code in ascending order.
            DummyActivity activity = launch(extra).get();
            assertArrayEquals(new String[]{PERMISSIONS[extra]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            answer(activity, PackageManager.PERMISSION_GRANTED);
            assertTrue(activity.isFinishing());
            activity = launch(extra).get();
            answer(activity, PackageManager.PERMISSION_DENIED);
            assertTrue(activity.isFinishing());
        }
        assertEquals(Arrays.asList("PermissionGranted 2", "PermissionDenied 2", "PermissionGranted 3",
                "PermissionDenied 3", "PermissionGranted 4", "PermissionDenied 4"), broadcasts);
    }

    /** Rationale: dialog with the permission's text; OK asks again, a denial re-explains once, Cancel is a denial. */
    @Test
    public void rationaleDialog() {
        for (int extra = 2; extra <= 4; extra++) {
            // Turning on the rationale flag makes the launch show an explanation dialog instead of
            // requesting straight away.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[extra], true);
            // These launches are never answered, so they add no broadcasts, which is why the final
            // list holds only one entry.
            launch(extra);
            assertEquals(app.getString(RATIONALES[extra]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        ActivityController<DummyActivity> controller = launch(2);
        DummyActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No request is made while the first dialog is waiting for OK.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertArrayEquals(new String[]{PERMISSIONS[2]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered while paused to check that the second explanation dialog still
        // appears and stays the latest one after resume.
        controller.pause();
        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        controller.resume();
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
        // Cancel on the re-explanation dialog counts as a denial and finishes the activity, giving
        // the single denial broadcast for code 2.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("PermissionDenied 2"), broadcasts);
    }

    /** An unknown extra finishes without asking or broadcasting; a permission already held finishes without asking, broadcast as granted. */
    @Test
    public void finishesWhenNothingToAsk() {
        // The camera permission for code 2 is held in advance, so that launch needs no request.
        shadowOf(app).grantPermissions(PERMISSIONS[2]);
        // Code 5 has no permission entry and finishes silently; code 2 finishes without requesting
        // and broadcasts a grant.
        for (int extra : new int[]{5, 2}) {
            DummyActivity activity = launch(extra).get();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
        assertEquals(Arrays.asList("PermissionGranted 2"), broadcasts);
    }
}
