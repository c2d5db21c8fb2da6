// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage, for running this library without the real one.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: who sent it and its data pairs. */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data == null ? Collections.<String, String>emptyMap() : data));
    }

    public String getFrom() {
        return from;
    }

    /** The data pairs; never null, not changeable. */
    public Map<String, String> getData() {
        return data;
    }
}
