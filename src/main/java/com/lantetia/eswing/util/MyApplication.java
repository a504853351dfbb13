package com.lantetia.eswing.util;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.lantetia.eswing.core.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: opens the app's preference file for every screen and hands its context to
 * ApplicationDelegate.
 */
public class MyApplication extends Application {

	/**
	 * The MyPrefence file; it also holds the scooter passwords, one per device address.
	 */
	public static SharedPreferences preferences;

	private static final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = MyPrefence.getMyPref(this);
		ApplicationDelegate.initialize(this);
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
