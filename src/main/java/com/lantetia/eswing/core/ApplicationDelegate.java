package com.lantetia.eswing.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetia.eswing.service.DatabaseHelper;
import com.lantetia.eswing.util.MyPrefence;

/**
 * Application-wide state: the last position found, whether a fix has come in, the trip database
 * and the preference file.
 */
public class ApplicationDelegate {

	private static ApplicationDelegate instance;

	private final Context context;
	private DatabaseHelper databaseHelper;
	private boolean locationEnabled;
	private String currentPosition;
	private double currentLatitude;
	private double currentLongitude;

	private ApplicationDelegate(Context context) {
		this.context = context;
	}

	/**
	 * Called once by MyApplication.onCreate with the application context.
	 */
	public static void initialize(Context context) {
		instance = new ApplicationDelegate(context);
	}

	public static ApplicationDelegate getInstance() {
		return instance;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public double getCurrentLatitude() {
		return currentLatitude;
	}

	public void setCurrentLatitude(double currentLatitude) {
		this.currentLatitude = currentLatitude;
	}

	public double getCurrentLongitude() {
		return currentLongitude;
	}

	public void setCurrentLongitude(double currentLongitude) {
		this.currentLongitude = currentLongitude;
	}

	/**
	 * The one DatabaseHelper of the app (ESWING.db), opened on first use.
	 */
	public synchronized DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context, null);
		}
		return databaseHelper;
	}

	public SharedPreferences getPreferences() {
		return MyPrefence.getMyPref(context);
	}
}
