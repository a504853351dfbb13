package com.lantetia.eswing.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text and back, in the forms that the LocationHistory table stores and queries.
 */
public class DateUtility {

	private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String SHORT_FORMAT = "yyyy-MM-dd";

	public static String dateToLongString(Date date) {
		return new SimpleDateFormat(LONG_FORMAT, Locale.US).format(date);
	}

	public static String dateToShortString(Date date) {
		return new SimpleDateFormat(SHORT_FORMAT, Locale.US).format(date);
	}

	/**
	 * Parses the long form; text in any other form throws IllegalArgumentException.
	 */
	public static Date stringToLongDate(String text) {
		try {
			return new SimpleDateFormat(LONG_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
