/*
 * Collects device and app facts for analytics from the package manager, system services and the
 * display. App version and build are read once, in the constructor. The other getters query the
 * system on every call. Boxed return types let several getters report null for unknown or not
 * permitted.
 */
package com.zenbevio.unitysocial.logging;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the device and the host app for analytics. Each getter gives null when the fact is
 * unknown or its permission is not granted.
 */
public class DeviceInfo
{
	private final Context context;
	private final PackageManager packageManager;
	private final DisplayMetrics displayMetrics;
	private String appVersion = null;
	private Integer appBuild = null;

	public DeviceInfo(Context context)
	{
		this.context = context;
		packageManager = context.getPackageManager();
		displayMetrics = context.getResources().getDisplayMetrics();
		// A missing package leaves appVersion and appBuild null and only logs a warning.
		try
		{
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
			appBuild = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warning("Can't read the app's package info.");
		}
	}

	public DisplayMetrics getDisplayMetrics()
	{
		return displayMetrics;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public Integer getAppBuild()
	{
		return appBuild;
	}

	public Boolean hasNfc()
	{
		return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
	}

	public Boolean hasTelephone()
	{
		return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public String getCarrier()
	{
		// Null when there is no telephony service or the operator name is empty.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
		return carrier == null || carrier.isEmpty() ? null : carrier;
	}

	public Boolean hasWifi()
	{
		// Gives null, not false, without ACCESS_NETWORK_STATE, so callers can tell unknown apart
		// from not connected.
		if (!granted("android.permission.ACCESS_NETWORK_STATE"))
		{
			return null;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network info is queried; a missing connectivity service or missing info
		// counts as not connected.
		NetworkInfo wifi = connectivity == null ? null : connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	public Boolean bluetoothEnabled()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// No default adapter and a missing BLUETOOTH permission both give null.
		if (adapter == null || !granted("android.permission.BLUETOOTH"))
		{
			return null;
		}
		return adapter.isEnabled();
	}

	public String getBluetoothVersion()
	{
		// BLE wins when both features are present; "none" means neither feature is declared.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			return "ble";
		}
		return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ? "classic" : "none";
	}

	private boolean granted(String permission)
	{
		// checkCallingOrSelfPermission also counts a permission held by a process making an IPC
		// call into this one; within the app it checks the app's own grant.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
