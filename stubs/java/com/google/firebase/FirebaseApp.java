// Stand-in for Firebase's com.google.firebase.FirebaseApp, for running this library without the real one.
package com.google.firebase;

import android.content.Context;

/** The default Firebase app; initializeApp only reports the options. */
public class FirebaseApp {

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        System.out.println("[firebase] initializeApp(" + options.getApplicationId() + ", " + options.getGcmSenderId() + ")");
        // A new app on every call; Firebase throws when the default app already exists.
        return new FirebaseApp();
    }
}
