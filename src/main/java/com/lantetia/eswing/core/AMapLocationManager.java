/*
 * Gets a GPS fix through the AMap location proxy and passes each result to a LocationCallback,
 * with a five-minute watchdog for when no fix comes. locate saves the context and callback,
 * switches GPS on if it can, starts updates and schedules a LocationTimerTask. Each fix sets the
 * shared location-enabled flag on ApplicationDelegate. If that flag is still false when the task
 * fires, the task messages the handler, which stops updates and reports failure.
 */
package com.lantetia.eswing.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lantetia.eswing.R;
import com.lantetia.eswing.util.AndroidNetworkUtility;

import java.util.Timer;
import java.util.TimerTask;

public class AMapLocationManager implements AMapLocationListener,
		LocationManager {

	/**
	 * 5 * 60 * 1000 = 300000 ms, which is five minutes.
	 */
	private static final long LOCATION_TIMEOUT = 5 * 60 * 1000;
	private LocationManagerProxy mAMapLocationManager;

	private LocationCallback locationCallback;

	private Timer timer;

	private Context context;

	/**
	 * Built without a looper argument, so it runs on the thread that created this manager; the
	 * timer thread only posts an empty message here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mAMapLocationManager.removeUpdates(AMapLocationManager.this);
			Toast.makeText(context, R.string.label_error_location,
					Toast.LENGTH_LONG).show();
			locationCallback.locateComplete(false,
					context.getResources().getString(R.string.label_error_location), 0,
					0);

			super.handleMessage(msg);
		}
	};

	@Override
	public void locate(Context context, LocationCallback locationCallback) {
		this.context = context;
		this.locationCallback = locationCallback;

		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(context);
		}

		// If GPS is off and cannot be switched on, only a short toast shows and the callback is
		// not called.
		boolean setting = AndroidNetworkUtility.isGPSEnabled(context);
		if (!setting) {
			setting = AndroidNetworkUtility.setGPSEnabled(context, true);
		}

		if (setting) {
			mAMapLocationManager.setGpsEnable(true);
			// Requests GPS updates with a 30 s (30 * 1000 ms) time threshold and a 200 m distance
			// threshold, delivered to onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationData("gps",
					30 * 1000, 200, this);

			// A new Timer is made on each locate call; the one of an earlier call is cancelled, so
			// only the latest check runs.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new LocationTimerTask(), LOCATION_TIMEOUT);
		} else {
			Toast.makeText(context, R.string.label_error_location,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void stopLocate() {
		// The five-minute check would stop updates of a proxy that is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}

		mAMapLocationManager = null;
	}

	@Override
	public void onProviderDisabled(String provider) {

		locationCallback.locateComplete(false,
				context.getResources().getString(R.string.label_common_location_disable),
				0.0, 0.0);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {

		// The flag is set before the null check, so even a null fix stops the watchdog; a null is
		// reported as a failure at 0, 0.
		ApplicationDelegate.getInstance().setLocationEnabled(true);
		if (aMapLocation == null) {
			locationCallback.locateComplete(false,
					context.getResources().getString(R.string.label_error_location), 0,
					0);
		} else {
			locationCallback.locateComplete(true, null,
					aMapLocation.getLatitude(), aMapLocation.getLongitude());
		}

	}

	/**
	 * Fires once after LOCATION_TIMEOUT and hands a failure to the handler only if no fix has come
	 * in; either way it ends the timer it was made for, not a newer one.
	 */
	class LocationTimerTask extends TimerTask {

		/**
		 * Read when the task is built, just after locate assigns the new timer, so it names that
		 * timer.
		 */
		private final Timer ownTimer = timer;

		@Override
		public void run() {

			boolean success = ApplicationDelegate.getInstance()
					.isLocationEnabled();
			if (!success) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
			ownTimer.cancel();
		}

	}

}
