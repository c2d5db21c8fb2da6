/*
 * Drives push from the Firebase services to JavaScript. TestHost.startUnity brings up the host and
 * the React context, and Robolectric creates the Firebase services. JSBridge acts as JavaScript
 * calling USSocialManager. TestHost.output captures printed text, so the assertions compare the
 * "[js event]" and "[callback]" lines that the bridge prints.
 */
package com.zenbevio.unitysocial.pushnotification;

import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbevio.unitysocial.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /** Push set up by initialize; token refresh and push messages reach JS; one pending message (newest) until JS takes it; other senders ignored. */
    @Test
    public void tokenAndMessagesReachJs() throws Exception {
        TestHost.startUnity();
        ReactApplicationContext context = JSBridge.currentContext();
        assertTrue(PushNotificationManager.getInstance().isInitialized());

        // The token sent in the event must equal the one FirebaseInstanceId returns at the time of
        // the check.
        String token = TestHost.output(() -> Robolectric.setupService(USFirebaseIIDService.class).onTokenRefresh());
        assertTrue(token, token.contains("[js event] USPushTokenRefreshed {\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}\n"));

        USFirebaseMessagingService service = Robolectric.setupService(USFirebaseMessagingService.class);
        String out = TestHost.output(() -> {
            service.onMessageReceived(new RemoteMessage("42", Collections.singletonMap("n", "1")));
            service.onMessageReceived(new RemoteMessage("42", Collections.singletonMap("n", "2")));
            JSBridge.call(context, "USSocialManager", "takePendingPushMessage", "[]");
            JSBridge.call(context, "USSocialManager", "takePendingPushMessage", "[]");
            service.onMessageReceived(new RemoteMessage("7", Collections.singletonMap("n", "3")));
            service.onMessageReceived(new RemoteMessage("42", Collections.singletonMap("n", "4")));
        }).replaceAll("(?m)^(?!\\[js event\\]|\\[callback\\]).*\n", "");
        // Expected trace: of messages 1 and 2, only 2 is held, and the first take returns it. The
        // second take gets null. Message 3 from sender 7 prints nothing, and message 4 arrives as
        // a USPushMessage event. Each payload gains a "from" field with the sender.
        assertEquals("[callback] USSocialManager.takePendingPushMessage -> [{\"n\":\"2\",\"from\":\"42\"}]\n"
                + "[callback] USSocialManager.takePendingPushMessage -> [null]\n"
                + "[js event] USPushMessage {\"n\":\"4\",\"from\":\"42\"}\n", out);
    }
}
