package com.zenlanor.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Wraps the "event" table through the shared helper. Each method is synchronized on this instance
 * and closes the helper before it returns.
 */
class DBManager {
	private DatabaseHelper helper;

	public DBManager(Context context) {
		this.helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Inserts each event and returns those whose row was written and whose id was read back. An
	 * event whose insert fails is left out. Null or empty input gives an empty list. The ids are
	 * also set on the passed Event objects themselves.
	 */
	synchronized ArrayList<Event> insertEvent(ArrayList<Event> events) {
		ArrayList<Event> inserted = new ArrayList<Event>();
		SQLiteDatabase db = this.helper.getWriteDB();
		ContentValues values;

		if (events != null && events.size() > 0) {
			for (Event event : events) {
				values = new ContentValues();
				values.put("currevent", event.getCurrentEvent());
				values.put("isfirst", event.getIsFirst());

				values.put("eventtime", event.getEventTime());
				values.put("duration", event.getDuration());
				values.put("defineid", event.getDefineId());
				values.put("activityid", event.getPageid());
				values.put("sessionid", event.getSessionId());
				values.put("params", event.getParams());

				values.put("pagedur", event.getPagedur());
				values.put("prepageid", event.getPrepageid());
				values.put("moduleid", event.getModuleid());
				values.put("modulecnt", event.getModulecnt());

				// insert returns -1 on failure. The helper is closed and the loop goes on with the
				// next event.
				if (db.insert("event", null, values) == -1L) {
					this.helper.close();
				} else {

					// read back the id of the row just inserted
					Cursor cursor = db.query("event",
							new String[] { "eventid" }, null, null, null, null,
							"eventid desc", "1");

					// The highest eventid is taken as the new row's id. This holds only while no
					// other writer adds a row between the insert and this query. The method's lock
					// covers only callers of this instance.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						event.setEventId(cursor.getInt(cursor
								.getColumnIndex("eventid")));
						inserted.add(event);
					}
					cursor.close();
				}
			}
		}
		this.helper.close();
		return inserted;
	}

	/**
	 * Returns up to limit of the oldest events in ascending eventid order, so a batch keeps
	 * insertion order. For example, limit 50 with 120 rows gives the 50 lowest ids. It returns
	 * null only when the cursor is null.
	 */
	synchronized ArrayList<Event> query(int limit) {
		ArrayList<Event> events = null;
		SQLiteDatabase db = this.helper.getReadDB();

		Cursor cursor = db
				.query("event", null, null, null, null, null,
						"eventid asc", String.valueOf(limit));

		if (cursor != null) {
			events = new ArrayList<Event>();

			while (cursor.moveToNext()) {
				Event event = new Event();
				// Columns are read by position, so this order must match the table's column order,
				// with eventid at index 0.
				event.setEventId(cursor.getInt(0));
				event.setCurrentEvent(cursor.getString(1));
				event.setIsFirst(cursor.getString(2));
				event.setEventTime(cursor.getString(3));
				event.setDuration(cursor.getString(4));
				event.setDefineId(cursor.getString(5));
				event.setPageid(cursor.getString(6));
				event.setSessionId(cursor.getString(7));
				event.setParams(cursor.getString(8));
				event.setPagedur(cursor.getString(9));
				event.setPrepageid(cursor.getString(10));
				event.setModuleid(cursor.getString(11));
				event.setModulecnt(cursor.getString(12));

				events.add(event);
			}

			cursor.close();
			this.helper.close();
		} else {
			this.helper.close();
		}
		return events;
	}

	/**
	 * Deletes by eventid and returns true only when the rows removed add up to the list size. For
	 * example, 10 events of which 2 are already gone give count 8 and false. An empty or null
	 * list gives true.
	 */
	synchronized boolean delete(ArrayList<Event> events) {
		boolean bRet = false;
		SQLiteDatabase db = this.helper.getWriteDB();
		int count = 0;
		if (events != null && events.size() >= 1) {
			for (Event event : events) {
				String whereClause = "eventid = ?";
				String[] whereArgs = { String.valueOf(event.getEventId()) };
				int ret = db.delete("event", whereClause,
						whereArgs);
				count += ret;
			}
		}

		if (events == null || count == events.size()) {
			CyouLog.d("clear data success");
			bRet = true;
			this.helper.close();
		} else {
			CyouLog.d("clear data failed,count = " + count + ",size = "
					+ events.size());
			bRet = false;
			this.helper.close();
		}
		return bRet;
	}

	/**
	 * Counts rows by loading the whole table into a cursor. A null cursor gives 0.
	 */
	synchronized int getCount() {
		SQLiteDatabase db = helper.getReadDB();
		Cursor cursor = db.query("event", null, null,
				null, null, null, null);
		int count;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			helper.close();

		} else {
			helper.close();
			count = 0;
		}
		return count;

	}

}
