/*
 * Opens the app's private SharedPreferences file, named by a shared constant.
 */
package com.lantetia.eswing.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefence {

	public static SharedPreferences getMyPref(Context context) {
		return context.getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME,
				Context.MODE_PRIVATE);
	}
}
