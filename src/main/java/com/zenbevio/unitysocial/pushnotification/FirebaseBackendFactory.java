/*
 * Builds a FirebaseBackend from the options, letting its PushNotificationException for a missing
 * sender id reach the caller.
 */
package com.zenbevio.unitysocial.pushnotification;

import android.content.Context;

class FirebaseBackendFactory implements BackendFactory {
    @Override
    public PushNotificationBackend createBackend(Context context, PushNotificationOptions options) throws PushNotificationException {
        return new FirebaseBackend(context, options);
    }
}
