/*
 * Static helpers that ask system services about location, telephony and network state. Each call
 * fetches its service from the given context and keeps no state. They report whether GPS is on,
 * try to switch GPS, check for a known cellular network type, check that an active network is
 * connected, and check that Wi-Fi is switched on.
 */
package com.lantetia.eswing.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidNetworkUtility {

	/**
	 * Check GPS is enabled on the phone.
	 * @param context
	 */
	public static boolean isGPSEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return true;
		else
			return false;
	}
	
	/**
	 * Force GPS enabling or disabling
	 * @param context
	 * @param enabled
	 */
	public static boolean setGPSEnabled(Context context, boolean enabled) {
		try {
			// Any exception from this call, such as one caused by a missing permission, makes the
			// method return false.
			Settings.Secure.setLocationProviderEnabled(
					context.getContentResolver(),
					LocationManager.GPS_PROVIDER, enabled);
		} catch (Exception e) {
			return false;
		}
		
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// The result is the GPS state read back afterwards, not whether the request succeeded: a
		// successful request to disable GPS returns false.
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return true;
		else
			return false;
	}

	/**
	 * Check telephony is enabled on the phone.
	 * 
	 * @param context
	 */
	public static boolean isTelephonyEnabled(Context context) {
		TelephonyManager telephonyManager;
		telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// A missing telephony service or a network type of NETWORK_TYPE_UNKNOWN both count as
		// disabled.
		if ((telephonyManager != null)
				&& (telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN))
			return true;
		else
			return false;
	}
	
	/**
	 * Check Internet is connected.
	 * @param context
	 */
	public static boolean isNetworkEnabled(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without a connectivity service, the device is treated as offline.
		if (connectivityManager == null)
			return false;

		final NetworkInfo netWorkStatus = connectivityManager
		.getActiveNetworkInfo();

		// No active network yields null; a network that exists but is not yet connected also gives
		// false.
		if (netWorkStatus != null && netWorkStatus.isConnected())
			return true;
		else
			return false;
	}
	
	/**
	 * Check WIFI enabled
	 * @param context
	 * @return WIFI enabled
	 */
	public static boolean isWIFIEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
		.getSystemService(Context.WIFI_SERVICE);

		// Reports whether the Wi-Fi radio is on, not whether it is connected to a network.
		return wifiManager.isWifiEnabled();
	}
}
