/*
 * Exposes a React Native module named USBridgeManager that turns reload and deinitialize calls
 * from JavaScript into in-process local broadcasts. Each call builds an Intent whose action is one
 * of the two public constants. Code that registers a receiver with LocalBroadcastManager for the
 * same action string receives it.
 */
package com.zenbevio.unitysocial.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zenbevio.unitysocial.logging.Logger;

public class USBridgeModule extends ReactContextBaseJavaModule
{
	/**
	 * These are public so receivers can filter on the same action strings.
	 */
	public static final String INTENT_RELOAD = "USReload";
	public static final String INTENT_DEINITIALIZE = "USDeinitialize";

	public USBridgeModule( ReactApplicationContext reactContext )
	{
		super( reactContext );
	}

	@Override
	public String getName()
	{
		return( "USBridgeManager" );
	}

	private void sendIntent( String aIntent )
	{
		sendIntent( aIntent, null );
	}

	private void sendIntent( String aIntent, Bundle aData )
	{
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( getReactApplicationContext().getApplicationContext() );
		Intent intent = new Intent( aIntent );
		// The one-argument overload passes null, so these broadcasts carry no extras.
		if( aData != null ) intent.putExtras( aData );
		broadcastManager.sendBroadcast( intent );
	}

	@ReactMethod
	public void reload()
	{
		sendIntent( INTENT_RELOAD );
	}

	@ReactMethod
	public void recover()
	{
		Logger.warning( "Not yet implemented..." );
	}

	@ReactMethod
	public void deinitialize()
	{
		sendIntent( INTENT_DEINITIALIZE );
	}

	@ReactMethod
	public void reloadWithManifest( ReadableMap aManifestMap )
	{
		Logger.warning( "Not yet implemented..." );
	}
}
