/*
 * Wraps an SQLiteOpenHelper that runs a given list of SQL statements when the database is first
 * created. Callers must call open() or open(dbPath) before using database. close() releases both
 * the database and the helper and sets the helper to null, so open() without a path needs a new
 * instance.
 */
package com.lantetia.eswing.service;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DatabaseService {

	private DatabaseHelper databaseHelper;
	protected SQLiteDatabase database;
	private List<String> createTableStatement;

	public DatabaseService(Context context, String name,int version,List<String> tableNames) {
		super();
		this.createTableStatement = tableNames;
		this.databaseHelper = new DatabaseHelper(context, name, null, version);
	}

	public void open() {
		this.database = this.databaseHelper.getWritableDatabase();
	}
	
	public void open(String dbPath) {
		this.database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}

	public void close() {
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}

		if (this.databaseHelper != null) {
			this.databaseHelper.close();
			this.databaseHelper = null;
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failing statement is printed and the rest of the list is skipped, yet onCreate
			// still returns normally.
			try {
				for (String statement : createTableStatement) {
					db.execSQL(statement);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A version change runs no statements.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
