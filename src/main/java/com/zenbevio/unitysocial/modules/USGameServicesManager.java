/*
 * Exposes a React Native module named USGameServicesManager that forwards login, initialization,
 * events and play-session begin and end to GameServicesNativeWrapper. The constructor registers
 * the instance with PlaySession, so session start and end notifications come back through
 * onStartSession and onEndSession and are re-sent to JavaScript as events. Every method that takes
 * a callback invokes it before returning, with null first and an array holding a single null
 * second.
 */
package com.zenbevio.unitysocial.modules;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.zenbevio.unitysocial.AppEventEmitter;
import com.zenbevio.unitysocial.PlaySession;
import com.zenbevio.unitysocial.communication.GameServicesNativeWrapper;

import java.util.ArrayList;

public class USGameServicesManager extends ReactContextBaseJavaModule implements PlaySession.PlaySessionEventListener
{
	public USGameServicesManager( ReactApplicationContext reactContext )
	{
		super( reactContext );
		// Registering here wires up session notifications as soon as the module is built, before
		// any JavaScript call.
		PlaySession.setSessionCallbacks( this );
	}

	@Override
	public String getName()
	{
		return( "USGameServicesManager" );
	}

	@ReactMethod
	public void setLogin( ReadableMap loginData )
	{
		// accessToken and userID are read directly. callbackId falls back to -1 when it is absent
		// or null: {callbackId: null} sends -1, and {callbackId: 7} sends 7.
		GameServicesNativeWrapper.setLogin(
				loginData.getString( "accessToken" ),
				loginData.getString( "userID" ),
				loginData.hasKey( "callbackId" ) && loginData.isNull( "callbackId" ) == false ? loginData.getInt( "callbackId" ) : -1 );
	}

	@ReactMethod
	public void setFriends( ReadableArray friends )
	{
	}

	@ReactMethod
	public void init( String clientId, Callback aCompletionHandler )
	{
		// Both trailing arguments are JSON strings for an object with an empty data array.
		GameServicesNativeWrapper.initialize(
				clientId,
				"{\"data\":[]}",
				"{\"data\":[]}" );

		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );

		Log.d( "UnitySocial", "JAVA: init" );
	}

	@ReactMethod
	public void cleanup( Callback aCompletionHandler )
	{
		Log.d( "UnitySocial", "JAVA: cleanup" );

		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );
	}

	@ReactMethod
	public void sendEvent( ReadableMap eventData, Callback aCompletionHandler )
	{
		Log.d( "UnitySocial", "JAVA: sendEvent" );

		ArrayList<String> attributeKeys = new ArrayList<>();
		ArrayList<Float> attributeValues = new ArrayList<>();

		// Every value must be numeric, since each is read with getDouble and narrowed to float.
		ReadableMapKeySetIterator iterator = eventData.keySetIterator();
		while( iterator.hasNextKey() )
		{
			String key = iterator.nextKey();
			attributeKeys.add( key );
			attributeValues.add( (float)eventData.getDouble( key ) );
		}

		// Keys and values fill parallel arrays in iterator order, so keys[i] pairs with values[i].
		// {score: 12, level: 3} gives keys [score, level] and values [12.0f, 3.0f].
		String[] keys = new String[ attributeKeys.size() ];
		float[] values = new float[ attributeValues.size() ];

		for( int i = 0; i < attributeKeys.size(); i++ )
		{
			values[ i ] = attributeValues.get( i );
			keys[ i ] = attributeKeys.get( i );
		}
		// The third argument is always an empty string array.
		GameServicesNativeWrapper.playSessionSendEvent2( keys, values, new String[ 0 ] );
		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );
	}

	@ReactMethod
	public void activateTag( String tagStr, Callback aCompletionHandler )
	{
		Log.d( "UnitySocial", "JAVA: activateTag" );

		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );
	}

	@ReactMethod
	public void deactivateTag( String tagStr, Callback aCompletionHandler )
	{
		Log.d( "UnitySocial", "JAVA: deactivateTag" );

		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );
	}

	@ReactMethod
	public void begin( Callback aCompletionHandler )
	{
		Log.d( "UnitySocial", "JAVA: begin" );

		GameServicesNativeWrapper.playSessionBegin();

		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );
	}

	@ReactMethod
	public void end( Callback aCompletionHandler )
	{
		Log.d( "UnitySocial", "JAVA: end" );

		GameServicesNativeWrapper.playSessionEnd();
		WritableArray errors = Arguments.createArray();
		errors.pushNull();
		aCompletionHandler.invoke( null, errors );
	}

	@Override
	public void onStartSession()
	{
		// The event is sent with no payload, so JavaScript listens by the event name only.
		AppEventEmitter.getInstance().send( "USGameServicesSessionBegin", null );
	}

	@Override
	public void onEndSession()
	{
		AppEventEmitter.getInstance().send( "USGameServicesSessionEnd", null );
	}
}
