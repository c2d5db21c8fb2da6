/*
 * Read-only carrier of a backend name and sender id, filled in through a chained Builder.
 */
package com.zenbevio.unitysocial.pushnotification;

import com.zenbevio.unitysocial.proguard.annotations.Keep;

/**
 * Options for initializing PushNotificationManager.
 */
@Keep
public class PushNotificationOptions {
    @Keep
    public static class Builder {

        String backend = null;
        String senderId = null;

        public Builder setBackend(String backend) {
            this.backend = backend;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        /**
         * Each call creates a new options object from the builder's current values, so one builder
         * can produce several; fields never set stay null, and the Firebase backend rejects a null
         * sender id.
         */
        public PushNotificationOptions build() {
            PushNotificationOptions options = new PushNotificationOptions();
            options.backend = this.backend;
            options.senderId = this.senderId;

            return options;
        }
    }

    private String backend;
    private String senderId;

    /**
     * Package-private, so code outside the package gets instances only through builder().
     */
    PushNotificationOptions() {
        backend = null;
        senderId = null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBackend() {
        return backend;
    }

    public String getSenderId() {
        return senderId;
    }
}
