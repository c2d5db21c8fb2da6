package com.zenbevio.unitysocial.pushnotification;

import android.content.Context;

/**
 * Creates push notification backends from push notification options.
 */
public interface BackendFactory {
    /**
     * Creates a new PushNotificationBackend.
     *
     * @param context        the current context
     * @param options         options including the backend name
     * @return                the backend for the given options
     * @throws PushNotificationException if the backend cannot be created from the options
     */
    PushNotificationBackend createBackend(Context context, PushNotificationOptions options) throws PushNotificationException;
}
