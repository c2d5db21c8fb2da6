/*
 * Firebase service that, whenever the instance token changes, fetches the new token and broadcasts
 * it locally within the app.
 */
package com.zenbevio.unitysocial.pushnotification;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class USFirebaseIIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("USIntentTokenRefreshed");
        // The action and extra key must match what PushNotificationManager's token receiver
        // listens for and reads.
        intent.putExtra("USIntentExtraToken", refreshedToken);

        bManager.sendBroadcast(intent);
    }

}
