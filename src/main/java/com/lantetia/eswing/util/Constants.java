/*
 * Shared string values used across the app: identifiers, folder names, preference keys, and the
 * string forms of booleans that are stored in preferences.
 */
package com.lantetia.eswing.util;

/**
 * Constants definitions.
 */
public class Constants {

	// Application Constants
	public static final String APP_IDENTIFIER = "ESWING";

	public static final String PACKAGE_NAME = "com.lantetia.eswing";

	public static final String APP_ROOT_FOLDER = "ESWING";

	public static final String TEMP_FOLDER = "/Temp";

	public static final String PREFERENCES_FIRST_LAUNCHING = "first_launching";
	public static final String PREFERENCES_TOTAL_MILEAGE = "total_mileage";
	public static String PREFERENCES_BLUE_NAME = "blue_name";
	public static String PREFERENCES_FIRST_CONNECT_TIME = "first_connect_time";
	public static String PREFERENCES_BLE_PWD = "ble_pwd";
	public static String PREFERENCES_DEVICES_SIZE = "devices_size";
	/**
	 * Used by MyPrefence as the name of the SharedPreferences file.
	 */
	public static String PREFERENCES_PREFENCE_NAME = "ESWING";

	// General Constants
	public static final String TRUE = "true";

	public static final String FALSE = "false";
}
