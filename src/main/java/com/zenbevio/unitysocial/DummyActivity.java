/*
 * An activity that checks or requests one permission each time it resumes, reports the outcome as
 * a local broadcast and then finishes. An integer extra selects the check. Code 1 is the
 * draw-overlays setting, which is handled by opening the system settings screen and checking again
 * on the next resume. Codes 2 to 4 are runtime permissions requested through ActivityCompat, with
 * a rationale dialog first whenever the system says one should be shown. The PermissionGranted or
 * PermissionDenied broadcast carries the same 1 to 4 code under the same extra key. Two flags
 * carry state across resumes: overlayRequested makes a second failing overlay check count as a
 * denial, and permissionRequested stops a runtime request from being raised twice.
 */
package com.zenbevio.unitysocial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zenbevio.unitysocial.logging.Logger;

public class DummyActivity extends Activity {
    /**
     * Set once the overlay settings screen has been opened. If overlays are still not allowed when
     * the activity resumes again, the check reports a denial instead of opening the screen a
     * second time.
     */
    private boolean overlayRequested = false;
    /**
     * Set once a runtime permission has been asked for. Its outcome then comes only through
     * onRequestPermissionsResult and the rationale dialog, not through the next resume.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every resume, including the return from the settings screen or the permission
     * dialog, so each check here can run more than once; the two flags decide what a repeat does.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The extra chooses the check: 1 overlays, 2 camera, 3 contacts, 4 storage. A missing
        // extra reads as 0 and falls to the default branch, which finishes without sending any
        // broadcast.
        int permission = getIntent().getIntExtra("com.zenbevio.unitysocial.DUMMY_ACTIVITY_PERMISSION_NAME", 0);
        switch (permission) {
            case 1:
                checkOverlayPermission();
                break;
            case 2:
                // The second argument is the request code given to the system (0 for camera, 2 for
                // contacts, 1 for storage), which differs from the broadcast code; results are
                // mapped back from the permission name by permissionRequestCode, not from this
                // value.
                checkAndRequestPermission("android.permission.CAMERA", 0);
                break;
            case 3:
                checkAndRequestPermission("android.permission.READ_CONTACTS", 2);
                break;
            case 4:
                checkAndRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 1);
                break;
            default:
                Logger.warning("Unknown permission request.");
                finish();
                break;
        }
    }

    /**
     * Settings.canDrawOverlays needs API 23, hence the annotation. On the first resume without the
     * right, the system screen for this package opens and overlayRequested is set; on the resume
     * after the user returns, an allowed state broadcasts 1 as granted and anything else
     * broadcasts 1 as denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            if(overlayRequested) {
                Logger.warning("Failed getting permission to draw overlays in debug mode.");
                broadcastPermissionDenied(1);
                finish();
            } else {
                Logger.info("Cannot draw overlays, requesting permission");
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
                // Set after starting the screen so that the next resume, when the user comes back,
                // is treated as the answer.
                overlayRequested = true;
            }
        } else {
            Logger.info("Can draw overlays, no need to ask permission.");
            broadcastPermissionGranted(1);
            finish();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app's process
     * get it; the extra reuses the key of the incoming request intent.
     */
    private void broadcastPermissionGranted(int permission) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent intent = new Intent("com.zenbevio.unitysocial.internal.PermissionGranted");
        intent.putExtra("com.zenbevio.unitysocial.DUMMY_ACTIVITY_PERMISSION_NAME", permission);

        lbm.sendBroadcast(intent);
    }

    /**
     * Receivers tell granted from denied by the action string; the extra carries the same code in
     * both cases.
     */
    private void broadcastPermissionDenied(int permission) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent intent = new Intent("com.zenbevio.unitysocial.internal.PermissionDenied");
        intent.putExtra("com.zenbevio.unitysocial.DUMMY_ACTIVITY_PERMISSION_NAME", permission);

        lbm.sendBroadcast(intent);
    }

    private void checkAndRequestPermission(String permission, int requestCode) {
        // A later resume, such as the one after the system dialog closes, stops here; the outcome
        // is left to onRequestPermissionsResult or the dialog buttons, which finish the activity.
        if (permissionRequested) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            requestPermissionOrShowRationale(permission, requestCode);
        } else {
            Logger.info("Permission already granted. " + permission);
            // Maps the name back to its broadcast code, e.g. android.permission.CAMERA gives 2,
            // the same value as the extra that started this check.
            broadcastPermissionGranted(permissionRequestCode(permission));
            finish();
        }
    }

    /**
     * When the system reports that a rationale should be shown, the dialog comes first and its OK
     * button issues the same request; otherwise the system dialog appears directly.
     */
    private void requestPermissionOrShowRationale(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showRationaleDialog(permission, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array leaves the activity open and sends no broadcast.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                broadcastPermissionGranted(permissionRequestCode(permissions[0]));
                finish();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If the system still asks for a rationale, the dialog gives the user another
                // chance to grant; otherwise the denial is broadcast and the activity finishes.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showRationaleDialog(permissions[0], requestCode);
                } else {
                    Logger.warning("Permission denied: " + permissions[0]);
                    broadcastPermissionDenied(permissionRequestCode(permissions[0]));
                    finish();
                }
            }
        }
    }

    /**
     * Only the three runtime permissions have a message. Any other name is logged, and the method
     * returns without showing a dialog, broadcasting or finishing.
     */
    private void showRationaleDialog(final String permission, final int requestCode) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        switch (permission) {
            case "android.permission.CAMERA":
                alertBuilder.setMessage(R.string.camera_permission_rationale);
                break;
            case "android.permission.READ_CONTACTS":
                alertBuilder.setMessage(R.string.contacts_permission_rationale);
                break;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                alertBuilder.setMessage(R.string.storage_permission_rationale);
                break;
            default:
                Logger.info("Unknown permission: " + permission);
                return;
        }

        // OK repeats the request with the same request code, so its result comes back through
        // onRequestPermissionsResult.
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(DummyActivity.this, new String[]{permission}, requestCode);
            }
        });
        // Cancel ends the flow as a denial, using the broadcast code of the permission.
        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                broadcastPermissionDenied(permissionRequestCode(permission));
                finish();
            }
        });

        alertBuilder.show();
    }

    // Maps a permission name to the code used in the permission broadcasts.
    private int permissionRequestCode(String permission) {
        // Names outside the three cases keep 0, the same value that onPostResume treats as
        // unknown.
        int requestCode = 0;
        switch (permission) {
            case "android.permission.CAMERA":
                requestCode = 2;
                break;
            case "android.permission.READ_CONTACTS":
                requestCode = 3;
                break;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                requestCode = 4;
                break;
        }

        return requestCode;
    }
}
