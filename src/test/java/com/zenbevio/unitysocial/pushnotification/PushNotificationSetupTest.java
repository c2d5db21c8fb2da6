/*
 * Checks that PushNotificationManager, a shared singleton, logs bad push options under the
 * UnitySocial tag, stays uninitialized, and can still be initialized afterwards with good options.
 * A message from another sender is delivered through USFirebaseMessagingService before any setup.
 * The final assertions then show that no pending message is left after the successful initialize.
 */
package com.zenbevio.unitysocial.pushnotification;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationSetupTest {
    /**
     * Runs initialize with options that should fail, asserts the manager is still uninitialized,
     * and returns the first UnitySocial log message. ShadowLog is cleared first so that this entry
     * belongs to this call and not to an earlier one.
     */
    private static String errorAfter(PushNotificationOptions options) {
        ShadowLog.clear();
        PushNotificationManager.getInstance().initialize(RuntimeEnvironment.getApplication(), options);
        assertFalse(PushNotificationManager.getInstance().isInitialized());
        return ShadowLog.getLogsForTag("UnitySocial").get(0).msg;
    }

    /** Unknown backend or missing senderId is logged and leaves push uninitialized; a later good initialize drops a message queued from another sender. */
    @Test
    public void badOptionsAreLoggedAndRetryable() {
        Context app = RuntimeEnvironment.getApplication();
        // Sender 7 is delivered before push is set up; sender 42 is configured later, so this
        // message must not survive as pending.
        Robolectric.setupService(USFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("7", Collections.singletonMap("n", "1")));

        assertTrue(errorAfter(PushNotificationOptions.builder().setBackend("APNs").setSenderId("42").build())
                .endsWith("No backend found for name: APNs"));
        assertTrue(errorAfter(PushNotificationOptions.builder().setBackend("Firebase").build())
                .endsWith("senderId must be set for Firebase backend."));

        // This is the same instance the two failed attempts used, so their failures must not leave
        // state that blocks this initialize.
        PushNotificationManager manager = PushNotificationManager.getInstance();
        manager.initialize(app, PushNotificationOptions.builder().setBackend("Firebase").setSenderId("42").build());
        assertTrue(manager.isInitialized());
        assertNull(manager.takePendingMessage());
    }
}
