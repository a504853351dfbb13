/*
 * Stores location fixes in the LocationHistory SQLite table and reads back one calendar day of
 * them. The constructor gives the create statement to DatabaseService, which runs it only when the
 * database file is first made. It then opens the database so both methods can use the inherited
 * database field.
 */
package com.lantetia.eswing.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lantetia.eswing.util.DateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends DatabaseService {

	private static final String CreateLocationTableStatement = "create table if not exists LocationHistory  (itemId INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,longitude REALT, creationTime DATETIME);";
	
	private static final String LOCATION_TABLE_NAME = "LocationHistory";
	
	public static final String DB_NAME = "ESWING.db";
	
	public DatabaseHelper(Context context, String dbPath) {
		super(context, DB_NAME, 1, Arrays.asList(CreateLocationTableStatement));
		this.open();
	}

	public void insertLocation(LocationItem item) {

		ContentValues values = new ContentValues();

		// The row's time is the insert time, not one taken from the item; the day query reads it
		// through SQLite datetime(), so DateUtility's long format has to be one that function
		// parses.
		values.put("creationTime", DateUtility.dateToLongString(new Date()));
		values.put("latitude", item.getLatitude());
		values.put("longitude", item.getLongitude());

		this.database.insert(LOCATION_TABLE_NAME, null, values);
	}

	public List<LocationItem> queryLocationHistoryForDate(Date date) {

		List<LocationItem> locList = new ArrayList<LocationItem>();

		String dateStr = DateUtility.dateToShortString(date);

		// The bounds run inclusively from 00:00:00 to 23:59:59 of the date's short form, so every
		// second of that day matches.
		dateStr += " 00:00:00";
		String dateEndStr = DateUtility.dateToShortString(date);
		dateEndStr += " 23:59:59";

		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();

			sql.append(String
					.format("datetime(creationTime)>=datetime('%s') and datetime(creationTime)<=datetime('%s') ",
							dateStr, dateEndStr));

			cursor = this.database.query(LOCATION_TABLE_NAME, new String[] {
					"itemId",
					"latitude",
					"longitude",
					"creationTime" },sql.toString(), null, null, null, null, null);
			int rows = cursor.getCount();

			// Reads getCount() rows starting from the first, so no match gives an empty list; an
			// SQLException is printed and the rows read so far are returned.
			cursor.moveToFirst();
			for (int i = 0; i < rows; i++) {
				LocationItem item = new LocationItem();
				item.setItemId(cursor.getInt(0));
				item.setLatitude(cursor.getDouble(1));
				item.setLongitude(cursor.getDouble(2));
				item.setCreationTime(DateUtility.stringToLongDate(cursor
						.getString(3)));
				locList.add(item);
				cursor.moveToNext();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return locList;
	}
	
}
