package com.zenbevio.unitysocial.pushnotification;

import android.os.Bundle;

import com.zenbevio.unitysocial.proguard.annotations.Keep;

@Keep
abstract class PushNotificationBackend {

    /**
     * Determines whether the PushNotificationManager should deliver a received message.
     *
     * @param message the received message bundle
     * @return true if the backend recognizes the message
     */
    @Keep
    abstract boolean shouldConsumeMessage(Bundle message);

    /**
     * Gets the push token of this backend.
     *
     * @return the token, or null if it is not available
     */
    @Keep
    abstract String getToken();
}
