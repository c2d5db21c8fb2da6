// Stand-in for Firebase's com.google.firebase.FirebaseOptions, for running this library without the real one.
package com.google.firebase;

/** The application id and sender id a Firebase app is set up with. */
public final class FirebaseOptions {

    private final String applicationId;
    private final String gcmSenderId;

    private FirebaseOptions(String applicationId, String gcmSenderId) {
        this.applicationId = applicationId;
        this.gcmSenderId = gcmSenderId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    /** Collects the options, then build() makes them. */
    public static final class Builder {
        private String applicationId;
        private String gcmSenderId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            // No check here; Firebase's build rejects a missing or blank application id.
            return new FirebaseOptions(applicationId, gcmSenderId);
        }
    }
}
