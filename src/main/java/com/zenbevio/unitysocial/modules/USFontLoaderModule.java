/*
 * Downloads a font file through PrefetchManager and builds a Typeface from the local copy. The
 * Typeface is registered with ReactFontManager as the normal style of the family "unity", and the
 * result is reported to JavaScript through the completion callback.
 */
package com.zenbevio.unitysocial.modules;

import android.graphics.Typeface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.views.text.ReactFontManager;
import com.zenbevio.unitysocial.communication.PrefetchManager;
import com.zenbevio.unitysocial.logging.Logger;

public class USFontLoaderModule extends ReactContextBaseJavaModule
{
	/**
	 * Because it is static, the field is shared by every instance and overwritten by each
	 * completed download.
	 */
	static Typeface mUnityTypeface = null;

	public USFontLoaderModule( ReactApplicationContext reactContext )
	{
		super( reactContext );
	}

	@Override
	public String getName()
	{
		return( "USFontLoader" );
	}

	@ReactMethod
	public void loadFontAtURL( final String aUrl, final Callback aCompletionHandler )
	{
		// Created once per call and shared by both outcomes; on success it stays empty.
		final WritableArray errors = Arguments.createArray();

		Logger.debug( "Loading font from: " + aUrl );
		PrefetchManager.download( aUrl, null, null, new PrefetchManager.DownloadCallback()
		{
			@Override
			public void onSuccess( String aLocalFile )
			{
				mUnityTypeface = Typeface.createFromFile( aLocalFile );
				if( mUnityTypeface != null )
				{
					Logger.debug( "Font download successful. Local file: " + aLocalFile );
					ReactFontManager.getInstance().setTypeface( "unity", Typeface.NORMAL, mUnityTypeface );
					aCompletionHandler.invoke( null, errors );
				}
				else onFailure();
			}

			@Override
			public void onFailure()
			{
				Logger.warning( "Font download error..." );
				errors.pushString( "Error loading font from: " + aUrl );
				// On failure the error array is the only argument, while success passes null first
				// and the empty array second.
				aCompletionHandler.invoke( errors );
			}
		} );

	}
}
