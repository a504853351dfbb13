/*
 * Stand-in for AMap's location API (com.amap.api.location), written for this app: the versions that
 * Maven serves no longer have the calls that AMapLocationManager makes. A fix from Android's own
 * LocationManager, as AMapLocationListener receives it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
