/*
 * Lets worker threads block until the device has a network connection again. awaitConnection first
 * registers a connectivity broadcast receiver (once, and only when an activity is available), then
 * waits on connectionLock. The wait is timed when the network is up or no receiver could be
 * registered, and untimed when offline. In the untimed case it ends only when the receiver sees a
 * connected network and calls notifyAll. The volatile connected flag is written by the receiver
 * and by register and read by the waiting threads.
 */
package com.zenbevio.unitysocial.communication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenbevio.unitysocial.ApiKeyProvider;
import com.zenbevio.unitysocial.logging.Logger;

public class ConnectivityMonitor
{
	private boolean registered = false;
	/**
	 * Volatile because the receiver writes it on the main thread while other threads read it in
	 * awaitConnection.
	 */
	private volatile boolean connected = false;
	private final Object connectionLock = new Object();
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			connected = checkNetwork(context);

			Logger.info("Connectivity changed: " + connected);
			if (connected)
			{
				Logger.info("Notifying waiting threads.");
				synchronized (connectionLock)
				{
					connectionLock.notifyAll();
				}
			}
		}
	};

	private ConnectivityMonitor()
	{
	}

	private static class InstanceHolder
	{
		private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();
	}

	public static ConnectivityMonitor getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Synchronized so concurrent first callers register the receiver only once. If ApiKeyProvider
	 * has no activity yet, registered stays false and the next call tries again.
	 */
	private synchronized void register()
	{
		if(!registered)
		{
			Activity activity = ApiKeyProvider.getActivity();
			if(activity != null)
			{
				registered = true;
				Context context = activity.getApplicationContext();
				context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				// Seeds the flag from the current network state so the first wait can choose
				// between a timed and an untimed wait.
				connected = checkNetwork(context);
			}
		}
	}

	public void awaitConnection(long waitTime)
	{
		register();
		try
		{
			synchronized (connectionLock)
			{
				// Without a registered receiver nothing would end an endless wait.
				if (connected || !registered)
				{
					Logger.info("Waiting with timeout: " + waitTime);
					// Object.wait treats 0 as no timeout, so a waitTime of 0 also waits until
					// notified.
					connectionLock.wait(waitTime);
				}
				else
				{
					Logger.info("No connection - waiting without timeout.");
					connectionLock.wait();
				}
			}
		}
		catch (InterruptedException e)
		{
			Logger.warning("Wait interrupted.");
		}
	}

	private boolean checkNetwork(Context context)
	{
		ConnectivityManager cm =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// disconnected.
		return network != null && network.isConnected();
	}
}
