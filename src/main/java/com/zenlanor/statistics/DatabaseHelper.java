/*
 * Creates the event table on first open and counts database access: each getWriteDB or getReadDB
 * adds one, each close subtracts one, and SQLiteOpenHelper's own close runs only at zero.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper for the process. DBManager closes it after every call, from more than one thread,
 * so close() shuts the database only when the last user that opened it is done.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cy_statistics.db";
	private static final int DB_VERSION = 1;
	private static DatabaseHelper instance = null;
	private int openCount = 0;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the process-wide helper holds no activity alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DBManager.query reads the columns by position, in this order.
		db.execSQL("CREATE TABLE event (eventid INTEGER PRIMARY KEY AUTOINCREMENT, currevent TEXT, "
				+ "isfirst TEXT, eventtime TEXT, duration TEXT, defineid TEXT, activityid TEXT, "
				+ "sessionid TEXT, params TEXT, pagedur TEXT, prepageid TEXT, moduleid TEXT, modulecnt TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	synchronized SQLiteDatabase getWriteDB() {
		// Every get must be paired with exactly one close; otherwise the count never returns to
		// zero and the database stays open.
		openCount++;
		return getWritableDatabase();
	}

	synchronized SQLiteDatabase getReadDB() {
		openCount++;
		return getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		// The guard stops an unpaired close from pushing the count below zero; an extra close at
		// zero just closes again.
		if (openCount > 0) {
			openCount--;
		}
		if (openCount == 0) {
			super.close();
		}
	}
}
