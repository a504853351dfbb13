package com.lantetia.eswing.core;

import android.content.Context;

/**
 * Starts and stops location updates reported through a LocationCallback.
 */
public interface LocationManager {
	/**
	 * Locate the position
	 *
	 */
	public void locate(Context context, LocationCallback locationCallback);

	/**
	 * Stop to locate
	 *
	 */
	public void stopLocate();
}
