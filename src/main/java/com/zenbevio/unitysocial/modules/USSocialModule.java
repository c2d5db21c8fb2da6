/*
 * Exposes the USSocialManager native module, through which JavaScript reports game-level requests
 * to the UnitySocial instance it was created with. Each game event fetches the instance's current
 * listener at call time and forwards the converted data. With no listener set, the event is
 * dropped. The module also relays an executeRunAfterInit local broadcast and hands JavaScript the
 * pending push message from PushNotificationManager.
 */
package com.zenbevio.unitysocial.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zenbevio.unitysocial.UnitySocial;
import com.zenbevio.unitysocial.data.DataUtils;
import com.zenbevio.unitysocial.pushnotification.PushNotificationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript side of a UnitySocial instance: game events go to its listener.
 */
public class USSocialModule extends ReactContextBaseJavaModule
{
	private final UnitySocial unitySocial;

	public USSocialModule( ReactApplicationContext reactContext, UnitySocial unitySocial )
	{
		super( reactContext );
		this.unitySocial = unitySocial;
	}

	@Override
	public String getName()
	{
		// JavaScript reaches this module under this name, and the example host calls it as "js
		// USSocialManager.<method>".
		return( "USSocialManager" );
	}

	@ReactMethod
	public void executeRunAfterInit()
	{
		// A local broadcast stays inside this app's process; only receivers registered with
		// LocalBroadcastManager for the "executeRunAfterInit" action get it.
		LocalBroadcastManager.getInstance( getReactApplicationContext().getApplicationContext() )
				.sendBroadcast( new Intent( "executeRunAfterInit" ) );
	}

	@ReactMethod
	public void gameShouldPause()
	{
		// The listener is read once per call, so setting or clearing it meanwhile affects only
		// later calls.
		UnitySocial.Listener listener = unitySocial.getListener();
		if( listener != null ) listener.gameShouldPause();
	}

	@ReactMethod
	public void gameShouldResume()
	{
		UnitySocial.Listener listener = unitySocial.getListener();
		if( listener != null ) listener.gameShouldResume();
	}

	@ReactMethod
	public void rewardClaimed( ReadableMap reward )
	{
		UnitySocial.Listener listener = unitySocial.getListener();
		if( listener != null ) listener.rewardClaimed( toMap( reward ) );
	}

	@ReactMethod
	public void challengeStarted( ReadableMap contextData, ReadableMap gameData )
	{
		UnitySocial.Listener listener = unitySocial.getListener();
		// Each map is converted separately, so an empty contextData still arrives as an empty map
		// next to gameData.
		if( listener != null ) listener.challengeStarted( toMap( contextData ), toMap( gameData ) );
	}

	@ReactMethod
	public void updateEntryPointState( ReadableMap state )
	{
		// The state is stored on the instance before the listener is told, so a listener reading
		// it back sees the new state. It is stored even when there is no listener.
		Map<String, Object> entryPointState = toMap( state );
		unitySocial.setEntryPointState( entryPointState );
		UnitySocial.Listener listener = unitySocial.getListener();
		if( listener != null ) listener.updateEntryPointState( entryPointState );
	}

	@ReactMethod
	public void takePendingPushMessage( Callback callback )
	{
		// The callback always fires exactly once, with null when PushNotificationManager has no
		// message.
		Bundle message = PushNotificationManager.getInstance().takePendingMessage();
		callback.invoke( message == null ? null : Arguments.fromBundle( message ) );
	}

	/**
	 * DataUtils.readMap gives null for an empty map; the listener gets an empty map instead.
	 */
	private static Map<String, Object> toMap( ReadableMap map )
	{
		// Gives a new HashMap each time, so a listener can change the empty map without affecting
		// other calls.
		Map<String, Object> result = DataUtils.readMap( map );
		return( result == null ? new HashMap<String, Object>() : result );
	}
}
