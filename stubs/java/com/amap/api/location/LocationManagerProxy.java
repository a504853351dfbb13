/*
 * Stand-in for AMap's location API (com.amap.api.location), written for this app: the versions that
 * Maven serves no longer have the calls that AMapLocationManager makes. It hands every request on
 * to Android's own LocationManager and gives each fix to the listener as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners =
			new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Whether requests for the GPS provider are handed on; until then they are left out.
	 */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * Asks the provider for fixes at most every minTime ms or minDistance metres, delivered on the
	 * main thread.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
									final AMapLocationListener listener) {
		if (LocationManager.GPS_PROVIDER.equals(provider) && !gpsEnable) {
			return;
		}
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onProviderDisabled(String name) {
				listener.onProviderDisabled(name);
			}

			@Override
			public void onProviderEnabled(String name) {
				listener.onProviderEnabled(name);
			}

			@Override
			public void onStatusChanged(String name, int status, Bundle extras) {
				listener.onStatusChanged(name, status, extras);
			}
		};
		listeners.put(listener, forward);
		locationManager.requestLocationUpdates(provider, minTime, minDistance, forward,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	/**
	 * Removes every request still open.
	 */
	public void destroy() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
