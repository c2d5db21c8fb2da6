package com.zenbevio.unitysocial.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenbevio.unitysocial.AppEventEmitter;
import com.zenbevio.unitysocial.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * This class dispatches push messages and token changes from registered backend providers to
 * AppEventEmitter.
 */
public class PushNotificationManager {

    /**
     * Maps backend names to factories. Only InstanceHolder fills it.
     */
    private Map<String, BackendFactory> backendFactories = new HashMap<>();

    private PushNotificationBackend backend = null;

    /**
     * Set once by takePendingMessage and never reset. Until then, handleMessage queues messages
     * instead of delivering them.
     */
    private boolean ready = false;
    /**
     * Holds at most one message. A newer one received before ready replaces an older one.
     */
    private Bundle pendingMessage = null;

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts sent by USFirebaseIIDService arrive here. Intents without the token extra
            // are ignored.
            if(intent.hasExtra("USIntentExtraToken")) {
                String token = intent.getStringExtra("USIntentExtraToken");
                AppEventEmitter.getInstance().onTokenRefreshed(token);
            }
        }
    };

    private PushNotificationManager() {
    }

    private void registerBackend(String name, BackendFactory factory) {
        backendFactories.put(name, factory);
    }

    /**
     * Holder idiom: the instance is created and Firebase registered when getInstance first loads
     * this class.
     */
    private static class InstanceHolder {
        private static PushNotificationManager INSTANCE = null;
        static {
            INSTANCE = new PushNotificationManager();
            Logger.info("Registering Firebase Cloud Messaging backend.");
            INSTANCE.registerBackend("Firebase", new FirebaseBackendFactory());
        }
    }

    /**
     * Returns the one and only instance of the push notification manager. By default, Firebase is
     * already registered as a backend that can be used when a push notification initialization
     * is requested.
     *
     * @return instance of push notification manager
     */
    public static PushNotificationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isInitialized() {
        return backend != null;
    }

    /**
     * Initializes push notification manager using the options passed in. Requires you to specify
     * a backend that is registered in this class, otherwise no backend is created.
     *
     * @param context   the current context
     * @param options   options specifying initialization
     */
	public synchronized void initialize(Context context, PushNotificationOptions options) {

		// check if this class is already initialized
		if (isInitialized()) {
			// A repeat call returns before registering the receiver again.
			Logger.warning("Push notification backend already initialized...");
			return;
		}

		// receive token changes from push notification services
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter("USIntentTokenRefreshed");
		// Registered before the backend lookup, so it stays registered even when no backend is
		// created. A call after such a failure replaces that registration instead of adding one.
		bManager.unregisterReceiver(tokenReceiver);
		bManager.registerReceiver(tokenReceiver, intentFilter);

		// find the appropriate backend provider using the specified name
		BackendFactory factory = backendFactories.get(options.getBackend());
		// An unknown or null backend name finds no factory.
		if (factory == null) {
			Logger.error("No backend found for name: " + options.getBackend());
			return;
		}

		// trigger a call to the backend provider's init code
		try {
			// If creation throws, backend stays null, so isInitialized is false and initialize can
			// be called again.
			backend = factory.createBackend(context, options);
			Logger.info("PushNotification backend: " + backend);

			// clear the pending message, if there was one and it is not for us
			if (pendingMessage != null) {
				// A message queued before initialization survives only if the new backend claims
				// it.
				if (!backend.shouldConsumeMessage(pendingMessage)) {
					pendingMessage = null;
				}
			}
		} catch (PushNotificationException ex) {
			Logger.error("Push notification initialization error. " + ex.getMessage());
		}
	}

    /**
     * Returns any pending push notification messages that may have been received by the application
     * before the application was ready to receive the push.
     *
     * @return  a bundle containing the pending push message's contents, or null if there isn't one
     */
	public synchronized Bundle takePendingMessage() {
		// Hands out the queued message at most once.
		Bundle message = pendingMessage;
		pendingMessage = null;

		// mark as ready to receive push notifications
		ready = true;

		return message;
	}

    /**
     * Processes a received push notification message.
     *
     * @param message the incoming push notification
     * @return true, if this message was queued or delivered
     */
    synchronized boolean handleMessage(Bundle message) {

        // if the application isn't ready to receive push notifications, queue them in the interim
        if ( !ready ) {
            // Copies the mappings so later changes to the caller's bundle don't alter the queued
            // one. Queuing counts as handled even before a backend exists.
            pendingMessage = new Bundle(message);
            return true;
        }

        // do nothing if this class has not been initialized
        if ( !isInitialized() ) {
            // Once ready, messages that arrive before initialization are dropped.
            Logger.info("Push notifications are not initialized.");
            return false;
        }

        // ask the current backend implementation if the message is meant to be consumed by us
        boolean isConsuming = backend.shouldConsumeMessage(message);
        if ( isConsuming ) {
            deliverMessage(message);
        }
        return isConsuming;
    }

    /**
     * Null before initialization or when the backend has no token.
     */
    public String getToken() {
        if (backend != null) {
            return backend.getToken();
        }
        return null;
    }

    private void deliverMessage(Bundle data) {
        AppEventEmitter eventEmitter = AppEventEmitter.getInstance();
        eventEmitter.onPushMessage(data);
    }

}
