/*
 * Exposes a React Native module named RecordingManager whose recording commands are forwarded
 * unchanged to the static Everyplay API, with nothing returned to the caller. initialize hands
 * Everyplay this module as its listener, together with the key from ApiKeyProvider, so the
 * onEveryplay callbacks in this class are the ones Everyplay notifies. Each command is a
 * @ReactMethod, so JavaScript calls it by its method name on the module.
 */
package com.zenbevio.unitysocial.modules;

import com.everyplay.Everyplay.Everyplay;
import com.everyplay.Everyplay.IEveryplayListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zenbevio.unitysocial.ApiKeyProvider;

public class RecordingManagerModule extends ReactContextBaseJavaModule implements IEveryplayListener
{
	private ReactContext mContext = null;

	public RecordingManagerModule( ReactApplicationContext aContext )
	{
		super( aContext );
		mContext = aContext;
	}

	@Override
	public String getName()
	{
		// JavaScript looks the module up under this string, so renaming it breaks callers.
		return( "RecordingManager" );
	}

	@ReactMethod
	public void initialize()
	{
		// Registers this instance as Everyplay's IEveryplayListener, using the key returned by
		// ApiKeyProvider.
		Everyplay.initEveryplay( this, ApiKeyProvider.getApiKey() );
	}

	@ReactMethod
	public void startRecording()
	{
		Everyplay.startRecording();
	}

	@ReactMethod
	public void stopRecording()
	{
		Everyplay.stopRecording();
	}

	@ReactMethod
	public void pauseRecording()
	{
		Everyplay.pauseRecording();
	}

	@ReactMethod
	public void resumeRecording()
	{
		Everyplay.resumeRecording();
	}

	@ReactMethod
	public void snapshotRenderbuffer()
	{
		Everyplay.snapshotRenderbuffer();
	}

	@ReactMethod
	public void takeThumbnail()
	{
		Everyplay.takeThumbnail();
	}

	@ReactMethod
	public void autoRecordForSeconds( int aSeconds, int aSkipFirstSeconds )
	{
		// Both arguments pass to Everyplay unchanged, with no range check here.
		Everyplay.autoRecordForSeconds( aSeconds, aSkipFirstSeconds );
	}

	@ReactMethod
	public void getSessions( Callback aCompletionHandler )
	{
		// Answers at once with a null first argument and a new empty array, without asking
		// Everyplay.
		aCompletionHandler.invoke( null, Arguments.createArray() );
	}

	@ReactMethod
	public void mergeSessions()
	{

	}

	@ReactMethod
	public void getThumbnailForSession()
	{

	}

	@ReactMethod
	public void getSessionMovieIdentifier()
	{

	}

	@ReactMethod
	public void getSessionThumbnailIdentifier()
	{

	}

	@ReactMethod
	public void getSessionCameraIdentifier()
	{

	}

	@ReactMethod
	public void getVideoProperties()
	{

	}

	@ReactMethod
	public void getSessionMetadata()
	{

	}

	@ReactMethod
	public void getSessionThumbnail()
	{

	}

	@Override
	public void onEveryplayReadyForRecording( final int aEnabled )
	{
	}

	@Override
	public void onEveryplayRecordingStarted()
	{
	}

	@Override
	public void onEveryplayRecordingStopped()
	{
	}

	@Override
	public void onEveryplayFaceCamSessionStarted()
	{
	}

	@Override
	public void onEveryplayFaceCamRecordingPermission( final int aGranted )
	{
	}

	@Override
	public void onEveryplayFaceCamSessionStopped()
	{
	}

	@Override
	public void onEveryplayThumbnailReadyAtTextureId( final int aTextureID, final int aPortraitMode )
	{
	}

	@ReactMethod
	public void faceCamIsVideoRecordingSupported()
	{

	}

	@ReactMethod
	public void faceCamIsAudioRecordingSupported()
	{

	}

	@ReactMethod
	public void faceCamIsHeadphonesPluggedIn()
	{

	}

	@ReactMethod
	public void faceCamIsSessionRunning()
	{

	}

	@ReactMethod
	public void faceCamIsRecordingPermissionGranted()
	{

	}

	@ReactMethod
	public void faceCamAudioPeakLevel()
	{

	}

	@ReactMethod
	public void faceCamAudioPowerLevel()
	{

	}

	@ReactMethod
	public void faceCamGetOptions()
	{

	}

	@ReactMethod
	public void faceCamSetOptions()
	{

	}

	@ReactMethod
	public void faceCamStartSession()
	{

	}

	@ReactMethod
	public void faceCamStopSession()
	{

	}

	@ReactMethod
	public void faceCamRequestRecordingPermission()
	{

	}
}
