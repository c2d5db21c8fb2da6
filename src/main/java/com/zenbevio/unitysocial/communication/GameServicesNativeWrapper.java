/*
 * Bridges a native game-services library and the Java side. It declares the native entry points
 * and loads the library when the class initializes. It keeps two process-wide static callbacks
 * that onExpresionEvaluated and onAccessTokenRenewRequest forward to. It also performs HTTP
 * requests for the library: executeRequest runs one blocking HttpURLConnection call, collects the
 * status and body, and hands them to URLResponse together with the three opaque handles it was
 * given. initialize must run before the rest: it starts the native side with default JSON for
 * missing achievement or leaderboard data, then installs a token-renewal callback that emits an
 * app event.
 */
package com.zenbevio.unitysocial.communication;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.zenbevio.unitysocial.AppEventEmitter;
import com.zenbevio.unitysocial.proguard.annotations.Keep;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@Keep
public class GameServicesNativeWrapper
{
	/**
	 * Loaded at class initialization, so if the library cannot be found, touching any member of
	 * this class fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("GameServices");
	}

	@Keep
	public interface ExpressionEvaluatedRunnable
	{
		void run(int id, float value);
	}

	/**
	 * Static and shared by the whole process. Each setter replaces the previous callback, and
	 * while a field is null the matching on* method does nothing.
	 */
	static ExpressionEvaluatedRunnable expressionCallback = null;
	static AccessTokenCallback accessTokenCallback = null;
	public static void setExpresssionCallback(ExpressionEvaluatedRunnable expressionRunnable)
	{
		expressionCallback = expressionRunnable;
	}

	public interface AccessTokenCallback
	{
		void renew(int callbackId);
	}
	public static void setAccessTokenCallback(AccessTokenCallback accessTokenCallback)
	{
		GameServicesNativeWrapper.accessTokenCallback = accessTokenCallback;
	}

	/**
	 * Forwards the evaluated expression id and value to the registered callback, if any.
	 */
	public static void onExpresionEvaluated(int id, float value)
	{
		Log.d("UnitySocial", "OnExpresionEvaluated called with id:" + id + " value:" + value);
		if (expressionCallback != null)
		{
			expressionCallback.run(id, value);
		}
	}

	/**
	 * Ignored until initialize (or setAccessTokenCallback) has installed a callback.
	 */
	public static void onAccessTokenRenewRequest(int callbackId)
	{
		if (accessTokenCallback != null)
		{
			accessTokenCallback.renew(callbackId);
		}
	}

	// The native interface into our library.
	public static native void gameServicesInit(String clientId, String bakedAchievements, String bakedLeaderboards);

	public static native void setLogin(String accessToken, String id, int type);

	public static native void playSessionBegin();
	public static native void playSessionEnd();
	public static native void playSessionCancel();
	public static native boolean playSessionIsPaused();
	public static native boolean playSessionIsActive();
	public static native void playSessionPause();
	public static native void playSessionResume();
	public static native void playSessionSendEvent1(String tag, float value, String[] clusters);
	public static native void playSessionSendEvent2(String[] tags, float[] values, String[] clusters);
	public static native void playSessionActivateTag(String tag);
	public static native void playSessionDeactivateTag(String tag);

	public static native void addExpression(String expression, int id);
	public static native void removeExpression(int id);

	/**
	 * Receives back, unchanged, the handler, context and args values that executeRequest was
	 * called with, plus the HTTP status and the response bytes.
	 */
	static native void URLResponse(long handler, long delegate, long requestId, int statusCode, byte[] resp, int size);

	/**
	 * Null or empty baked JSON becomes {"data":[]} before it reaches the native init. The renewal
	 * callback is installed only after gameServicesInit returns, so a renew request made before
	 * then finds no callback and is dropped.
	 */
	public static void initialize(String clientId, String bakedAchievements, String bakedLeaderboards)
	{

		if(bakedAchievements == null || bakedAchievements.equals("")) { bakedAchievements = "{\"data\":[]}"; }
		if(bakedLeaderboards == null || bakedLeaderboards.equals("")) { bakedLeaderboards = "{\"data\":[]}"; }

		gameServicesInit(clientId, bakedAchievements, bakedLeaderboards);

		setAccessTokenCallback(new AccessTokenCallback()
		{
			@Override
			public void renew(int callbackId)
			{
				// Packs the callback id into a Bundle so it can be converted to a WritableMap and
				// sent as the USAccessTokenRenewRequest event.
				final Bundle bundle = new Bundle();
				bundle.putInt("callbackId", callbackId);

				WritableMap eventData = Arguments.fromBundle(bundle);
				AppEventEmitter.getInstance().send("USAccessTokenRenewRequest", eventData);
			}
		});
	}

	/**
	 * Blocking call. body, headers_keys and headers_values must be non-null, and headers_values
	 * must be at least as long as headers_keys, or this throws. On any IOException, including a
	 * timeout, URLResponse is never called for the request.
	 */
	public static void executeRequest(String url, String method, byte[] body, String[] headers_keys, String[] headers_values, long handler, long context, long args)
	{
		Log.d("Unity", "SendEvent_EXECUTEREQUEST:" + url + " method:" + method + " bodyLength:" + body.length);

		// Execute the network request.
		try
		{
			URL urlEndpoint = new URL(url);
			HttpURLConnection urlConnection = null;
			try
			{
				// Prepare the connection for the request.
				urlConnection = (HttpURLConnection)urlEndpoint.openConnection();

				urlConnection.setRequestMethod(method);
				// Timeouts are 1000 ms for reading and 1500 ms for connecting; exceeding either
				// raises an IOException that lands in the catch below.
				urlConnection.setReadTimeout(1000);
				urlConnection.setConnectTimeout(1500);
				urlConnection.setDoInput(true);

				// Iterate over the headers.
				for (int i=0; i<headers_keys.length; i++)
				{
					urlConnection.setRequestProperty(headers_keys[i], headers_values[i]);
				}

				// Write the request body (if necessary.)
				if(body.length > 0)
				{
					// setDoOutput must be set before getOutputStream; obtaining the output stream
					// also opens the connection.
					urlConnection.setDoOutput(true);
					OutputStream os = urlConnection.getOutputStream();
					os.write(body);
					os.close();
				}

				// Connect explicitly for anything but POST.
				if (!method.equals("POST"))
				{
					urlConnection.connect();
				}

				Log.d("Unity", "SendEvent_METHOD:" + urlConnection.getRequestMethod() + ":url:" + url);

				// Determine the result of the request.
				int returnCode = urlConnection.getResponseCode();

				// Read any data returned from the request.
				ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
				InputStream responseStream;
				// Statuses of 400 and above are read from the error stream because getInputStream
				// throws for them.
				if (returnCode < 400)
				{
					responseStream = new BufferedInputStream(urlConnection.getInputStream());
				}
				else
				{
					// If the request failed, then data will be returned through the "errorStream".
					responseStream = new BufferedInputStream(urlConnection.getErrorStream());
				}
				byte[] buffer = new byte [1024];
				int bytes;
				// read returns -1 at end of stream, so each pass copies up to 1024 bytes until the
				// body is exhausted.
				while ((bytes = responseStream.read(buffer)) > -1)
				{
					dataBuffer.write(buffer, 0, bytes);
				}

				Log.d("Unity", "SendEvent_RequestExecuted:" + url + ":method:" + method + ":status:" + returnCode + ":response:" + dataBuffer.toString());

				// Call into the native code to handle the result of this request.
				URLResponse(handler, context, args, returnCode, dataBuffer.toByteArray(), dataBuffer.size());
			}
			catch (IOException e)
			{
				Log.d("Unity", "SendEvent_ERROR1:" + e.toString());
				e.printStackTrace();
			}
			finally
			{
				// Disconnect and cleanup.
				if(urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}
		catch(MalformedURLException e)
		{
			Log.d("Unity", "SendEvent_ERROR2:" + e.toString());
			e.printStackTrace();
		}
	}
}
