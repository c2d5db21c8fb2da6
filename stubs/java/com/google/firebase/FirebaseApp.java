// Stand-in for Firebase's com.google.firebase.FirebaseApp, for running this library without the real one.
package com.google.firebase;

import android.content.Context;

/** The default Firebase app; initializeApp only keeps the options. */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /** Makes (or replaces) the default app with these options. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        System.out.println("[firebase] initializeApp(" + options.getApplicationId() + ", " + options.getGcmSenderId() + ")");
        instance = new FirebaseApp(options);
        return instance;
    }

    /** The default app, or null before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
