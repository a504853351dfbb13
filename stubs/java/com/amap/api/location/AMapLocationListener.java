/*
 * Stand-in for AMap's location API (com.amap.api.location), written for this app: the versions that
 * Maven serves no longer have the calls that AMapLocationManager makes. A LocationListener that is
 * also told of each fix as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
