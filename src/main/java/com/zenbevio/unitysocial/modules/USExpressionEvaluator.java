/*
 * Exposes a React Native module that registers expressions with GameServicesNativeWrapper under
 * caller-chosen ids. Each evaluated result is relayed to JavaScript as a
 * USGameServicesExpressionEvaluated event. The relay callback is installed lazily on the first
 * addExpression, before that expression is passed on, so a result for it already has a listener.
 */
package com.zenbevio.unitysocial.modules;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.zenbevio.unitysocial.AppEventEmitter;
import com.zenbevio.unitysocial.communication.GameServicesNativeWrapper;

public class USExpressionEvaluator extends ReactContextBaseJavaModule
{
	/**
	 * Held per instance, so each new module instance registers the callback again on its first
	 * addExpression.
	 */
	boolean mCallbackSet = false;

	public USExpressionEvaluator( ReactApplicationContext reactContext )
	{
		super( reactContext );
	}

	@Override
	public String getName()
	{
		return( "USExpressionEvaluator" );
	}

	@ReactMethod
	public void addExpression( String aExpressionString, int aId )
	{
		if( !mCallbackSet )
		{
			GameServicesNativeWrapper.setExpresssionCallback( new GameServicesNativeWrapper.ExpressionEvaluatedRunnable()
			{
				@Override
				public void run( int aId, float aValue )
				{
					// The id and value are packed into a Bundle, which Arguments.fromBundle turns
					// into the event's map with the keys id and value.
					Bundle bundle = new Bundle();
					bundle.putInt( "id", aId );
					bundle.putFloat( "value", aValue );

					WritableMap param = Arguments.fromBundle( bundle );

					AppEventEmitter.getInstance().send( "USGameServicesExpressionEvaluated", param );
				}
			} );
			mCallbackSet = true;

		}

		GameServicesNativeWrapper.addExpression( aExpressionString, aId );
	}

	@ReactMethod
	public void removeExpression( int aId )
	{
		// Only the id is forwarded; the evaluation callback stays registered.
		GameServicesNativeWrapper.removeExpression( aId );
	}
}
