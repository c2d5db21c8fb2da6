/*
 * Receives Firebase Cloud Messaging messages and flattens each one into a Bundle of strings for
 * PushNotificationManager.
 */
package com.zenbevio.unitysocial.pushnotification;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Hands every received message, its data plus the sender as "from", to PushNotificationManager.
 */
public class USFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle message = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            message.putString(entry.getKey(), entry.getValue());
        }
        // Put after the data, so a data key named "from" is overwritten by the sender.
        message.putString("from", remoteMessage.getFrom());

        // FirebaseMessagingService calls onMessageReceived on a background thread, so the manager
        // is reached off the main thread.
        PushNotificationManager.getInstance().handleMessage(message);
    }

}
