// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, for running this library without the real one.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service given incoming push messages; subclasses override onMessageReceived. */
public class FirebaseMessagingService extends Service {

    /** Called for each incoming message. Does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
