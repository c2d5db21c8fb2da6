package com.zenbevio.unitysocial.pushnotification;

import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbevio.unitysocial.AppEventEmitter;
import com.zenbevio.unitysocial.TestHost;
import com.zenbevio.unitysocial.modules.USSocialModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /** Job 15: token refresh and push messages reach JS; one pending message (newest) until JS takes it; other senders ignored. */
    @Test
    public void tokenAndMessagesReachJs() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerNativeModule(new USSocialModule(context, null));
        AppEventEmitter.getInstance().setReactContext(context);
        PushNotificationManager manager = PushNotificationManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(),
                PushNotificationOptions.builder().setBackend("Firebase").setSenderId("42").build());
        assertTrue(manager.isInitialized());

        String token = TestHost.output(() -> Robolectric.setupService(USFirebaseIIDService.class).onTokenRefresh());
        assertEquals("[js event] USPushTokenRefreshed {\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}\n", token);

        USFirebaseMessagingService service = Robolectric.setupService(USFirebaseMessagingService.class);
        String out = TestHost.output(() -> {
            service.onMessageReceived(new RemoteMessage("42", Collections.singletonMap("n", "1")));
            service.onMessageReceived(new RemoteMessage("42", Collections.singletonMap("n", "2")));
            JSBridge.call(context, "USSocialManager", "takePendingPushMessage", "[]");
            JSBridge.call(context, "USSocialManager", "takePendingPushMessage", "[]");
            service.onMessageReceived(new RemoteMessage("7", Collections.singletonMap("n", "3")));
            service.onMessageReceived(new RemoteMessage("42", Collections.singletonMap("n", "4")));
        });
        assertEquals("[callback] USSocialManager.takePendingPushMessage -> [{\"n\":\"2\",\"from\":\"42\"}]\n"
                + "[callback] USSocialManager.takePendingPushMessage -> [null]\n"
                + "[js event] USPushMessage {\"n\":\"4\",\"from\":\"42\"}\n", out);
    }
}
