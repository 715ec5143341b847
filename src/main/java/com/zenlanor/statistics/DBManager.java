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

	public DBManager(Context paramContext) {
		this.helper = DatabaseHelper.getInstance(paramContext);
	}

	/**
	 * Inserts each event and returns those whose row was written and whose id was read back. An
	 * event whose insert fails is left out. Null or empty input gives an empty list. The ids are
	 * also set on the passed Event objects themselves.
	 */
	synchronized ArrayList<Event> insertEvent(ArrayList<Event> paramArrayList) {
		ArrayList<Event> localArrayList = new ArrayList<Event>();
		SQLiteDatabase localSQLiteDatabase = this.helper.getWriteDB();
		ContentValues localContentValues;

		if (paramArrayList != null && paramArrayList.size() > 0) {
			for (Event localEvent : paramArrayList) {
				localContentValues = new ContentValues();
				localContentValues.put("currevent", localEvent.getCurrentEvent());
				localContentValues.put("isfirst", localEvent.getIsFirst());

				localContentValues.put("eventtime", localEvent.getEventTime());
				localContentValues.put("duration", localEvent.getDuration());
				localContentValues.put("defineid", localEvent.getDefineId());
				localContentValues.put("activityid", localEvent.getPageid());
				localContentValues.put("sessionid", localEvent.getSessionId());
				localContentValues.put("params", localEvent.getParams());

				localContentValues.put("pagedur", localEvent.getPagedur());
				localContentValues.put("prepageid", localEvent.getPrepageid());
				localContentValues.put("moduleid", localEvent.getModuleid());
				localContentValues.put("modulecnt", localEvent.getModulecnt());

				// insert returns -1 on failure. The helper is closed and the loop goes on with the
				// next event.
				if (localSQLiteDatabase.insert("event", null, localContentValues) == -1L) {
					this.helper.close();
				} else {

					// read back the id of the row just inserted
					Cursor localCursor = localSQLiteDatabase.query("event",
							new String[] { "eventid" }, null, null, null, null,
							"eventid desc", "1");

					// The highest eventid is taken as the new row's id. This holds only while no
					// other writer adds a row between the insert and this query. The method's lock
					// covers only callers of this instance.
					if (localCursor != null && localCursor.getCount() > 0) {
						localCursor.moveToFirst();
						int i = localCursor.getInt(localCursor
								.getColumnIndex("eventid"));
						localEvent.setEventId(i);
						localArrayList.add(localEvent);
					}
					localCursor.close();
				}
			}
		}
		this.helper.close();
		return localArrayList;
	}

	/**
	 * Returns up to paramInt of the oldest events in ascending eventid order, so a batch keeps
	 * insertion order. For example, paramInt 50 with 120 rows gives the 50 lowest ids. It returns
	 * null only when the cursor is null.
	 */
	synchronized ArrayList<Event> query(int paramInt) {
		Object localObject = null;
		SQLiteDatabase localSQLiteDatabase = this.helper.getReadDB();

		Cursor localCursor = localSQLiteDatabase
				.query("event", null, null, null, null, null,
						"eventid asc", String.valueOf(paramInt));

		if (localCursor != null) {
			localObject = new ArrayList<Event>();

			while (localCursor.moveToNext()) {
				Event localEvent = new Event();
				// Columns are read by position, so this order must match the table's column order,
				// with eventid at index 0.
				localEvent.setEventId(localCursor.getInt(0));
				localEvent.setCurrentEvent(localCursor.getString(1));
				localEvent.setIsFirst(localCursor.getString(2));
				localEvent.setEventTime(localCursor.getString(3));
				localEvent.setDuration(localCursor.getString(4));
				localEvent.setDefineId(localCursor.getString(5));
				localEvent.setPageid(localCursor.getString(6));
				localEvent.setSessionId(localCursor.getString(7));
				localEvent.setParams(localCursor.getString(8));
				localEvent.setPagedur(localCursor.getString(9));
				localEvent.setPrepageid(localCursor.getString(10));
				localEvent.setModuleid(localCursor.getString(11));
				localEvent.setModulecnt(localCursor.getString(12));

				((ArrayList<Event>) localObject).add(localEvent);
			}

			localCursor.close();
			this.helper.close();
		} else {
			this.helper.close();
		}
		return ((ArrayList<Event>) localObject);
	}

	/**
	 * Deletes by eventid and returns true only when the rows removed add up to the list size. For
	 * example, 10 events of which 2 are already gone give count 8 and false. An empty or null
	 * list gives true.
	 */
	synchronized boolean delete(ArrayList<Event> paramArrayList) {
		boolean bRet = false;
		SQLiteDatabase localSQLiteDatabase = this.helper.getWriteDB();
		int count = 0;
		if (paramArrayList != null && paramArrayList.size() >= 1) {
			for (Event localEvent : paramArrayList) {
				String whereCasues = "eventid = ?";
				String[] whereArgs = { String.valueOf(localEvent.getEventId()) };
				int ret = localSQLiteDatabase.delete("event", whereCasues,
						whereArgs);
				count += ret;
			}
		}

		if (paramArrayList == null || count == paramArrayList.size()) {
			CyouLog.d("clear data success");
			bRet = true;
			this.helper.close();
		} else {
			CyouLog.d("clear data failed,count = " + count + ",size = "
					+ paramArrayList.size());
			bRet = false;
			this.helper.close();
		}
		return bRet;
	}

	/**
	 * Counts rows by loading the whole table into a cursor. A null cursor gives 0.
	 */
	synchronized int getCount() {
		SQLiteDatabase localSQLiteDatabase = helper.getReadDB();
		Cursor localCursor = localSQLiteDatabase.query("event", null, null,
				null, null, null, null);
		int j;
		if (localCursor != null) {
			j = localCursor.getCount();
			localCursor.close();
			helper.close();

		} else {
			int i = 0;
			helper.close();
			j = i;
		}
		return j;

	}

}
