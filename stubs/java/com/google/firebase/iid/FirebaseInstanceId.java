// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, for running this library without the real one.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this device's push token: a random one, made once per process. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Firebase keeps its token across restarts, and its getToken may return null.
     */
    private final String token = "token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
