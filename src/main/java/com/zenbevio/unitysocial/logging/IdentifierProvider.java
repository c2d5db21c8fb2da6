/*
 * Provides two identifiers: a random UUID the app creates and keeps in private shared preferences,
 * and the system's ANDROID_ID setting.
 */
package com.zenbevio.unitysocial.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifiers of this installation and of this device.
 */
public class IdentifierProvider
{
	private static final String PREFERENCES = "com.zenbevio.unitysocial.identifier";
	private static final String IDENTIFIER_KEY = "identifier";

	/**
	 * A random UUID made on first use and kept in shared preferences, so it stays the same until
	 * the app's data is cleared.
	 */
	public static synchronized String getIdentifier(Context context)
	{
		// The class lock means concurrent first calls agree on one UUID, because apply updates the
		// in-memory preferences at once and writes to disk in the background.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String identifier = preferences.getString(IDENTIFIER_KEY, null);
		if (identifier == null)
		{
			identifier = UUID.randomUUID().toString();
			preferences.edit().putString(IDENTIFIER_KEY, identifier).apply();
		}
		return identifier;
	}

	public static String getVendorIdentifier(Context context)
	{
		// Read anew on each call; Settings.Secure.getString gives null if the setting is absent.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
