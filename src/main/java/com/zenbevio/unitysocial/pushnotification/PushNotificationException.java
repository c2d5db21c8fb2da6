/*
 * Checked exception thrown when the given options cannot produce a push backend.
 */
package com.zenbevio.unitysocial.pushnotification;

import com.zenbevio.unitysocial.proguard.annotations.Keep;

@Keep
class PushNotificationException extends Exception {
    public PushNotificationException(String message) {
        super(message);
    }
}
