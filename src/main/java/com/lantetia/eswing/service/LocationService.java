/*
 * Runs in the background and starts one AMap location request each time it is started, recording
 * each successful fix. onCreate builds the AMapLocationManager and takes the shared DatabaseHelper
 * from ApplicationDelegate. onStartCommand calls locate with the service as both context and
 * callback. Each success updates the current position on ApplicationDelegate and inserts a row,
 * and each failure shows the error text as a toast. Updates stop when the service is unbound or
 * destroyed.
 */
package com.lantetia.eswing.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.lantetia.eswing.core.AMapLocationManager;
import com.lantetia.eswing.core.ApplicationDelegate;
import com.lantetia.eswing.core.LocationCallback;
import com.lantetia.eswing.util.SystemUtility;

public class LocationService extends Service implements LocationCallback {

    private AMapLocationManager locationManager;
    DatabaseHelper databaseHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SystemUtility.getLocaleLanguage(this);
        locationManager = new AMapLocationManager();

        databaseHelper = ApplicationDelegate.getInstance().getDatabaseHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        locationManager.locate(this, this);

        Log.i("ESWING", "Start to locate on thread:---"
                + Thread.currentThread().getName());

        // With START_NOT_STICKY, a killed process does not bring the service back until it is
        // started again.
        return START_NOT_STICKY;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (locationManager != null) {
            locationManager.stopLocate();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.stopLocate();
        }
        super.onDestroy();
    }

    @Override
    public void locateComplete(boolean successful, String errorInfo,
                               double lat, double lng) {


        Log.i("ESWING", "complete to locate on thread:---"
                + Thread.currentThread().getName());
        if (successful) {

            Log.d("ESWING", "Location: __ " + lat + "," + lng);

            // The position string joins lat and lng with a comma, so 31.2 and 121.5 become
            // "31.2,121.5".
            ApplicationDelegate.getInstance().setCurrentPosition(lat + "," + lng);
            ApplicationDelegate.getInstance().setCurrentLatitude(lat);
            ApplicationDelegate.getInstance().setCurrentLongitude(lng);

            databaseHelper.insertLocation(new LocationItem(lat, lng));
        } else {
            Toast.makeText(this, errorInfo, Toast.LENGTH_LONG).show();
        }

    }

}
