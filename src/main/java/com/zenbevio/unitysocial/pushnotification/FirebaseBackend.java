/*
 * Push backend that sets up Firebase with the configured sender id and accepts only messages from
 * that sender. The constructor rejects options without a sender id before touching Firebase,
 * shouldConsumeMessage compares a message's "from" field with that id, and getToken asks Firebase
 * for the instance token.
 */
package com.zenbevio.unitysocial.pushnotification;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import javax.annotation.Nonnull;

class FirebaseBackend extends PushNotificationBackend {

    @Nonnull
    private String senderId;

    FirebaseBackend(Context context, PushNotificationOptions options) throws PushNotificationException {

        String senderId = options.getSenderId();
        if (senderId == null) {
            throw new PushNotificationException("senderId must be set for Firebase backend.");
        }
        this.senderId = options.getSenderId();

        String appId = context.getPackageName();
        FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                .setApplicationId(appId)
                .setGcmSenderId(senderId)
                .build();
        FirebaseApp.initializeApp(context, firebaseOptions);
    }

    @Override
    boolean shouldConsumeMessage(Bundle message) {
        String from = message.getString("from");
        // A missing "from" gives null, which never equals the non-null sender id, so such messages
        // are rejected.
        return senderId.equals(from);
    }

    @Override
    String getToken() {
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ex) {
            // the token stays null when it cannot be fetched
        }
        return token;
    }
}
