/*
 * Persists single statistics events as Gson JSON strings in a private SharedPreferences file: one
 * key for the cached stop event, one for the last page event, and an int first-launch flag. Every
 * write uses commit, so the value is on disk when the call returns, at the cost of blocking the
 * calling thread.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The session's cached stop event, the last page event and the first-launch flag.
 */
class PreferenceUtil {

	private static final String NAME = "cy_statistics";
	private static final String STOP_EVENT = "stop_event";
	private static final String PAGE_EVENT = "page_event";
	private static final String FIRST = "is_first";
	private static final Gson GSON = new Gson();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void putEvent(Context context, String key, Event event) {
		// Storing an event replaces the previous one under its key; each key has a single slot.
		prefs(context).edit().putString(key, GSON.toJson(event)).commit();
	}

	private static Event getEvent(Context context, String key) {
		String json = prefs(context).getString(key, null);
		// A missing key gives null, so getCacheEvent and getPageEvent return null until something
		// is stored and again after a clear.
		return json == null ? null : GSON.fromJson(json, Event.class);
	}

	static void setCacheEvent(Context context, Event event) {
		putEvent(context, STOP_EVENT, event);
	}

	static Event getCacheEvent(Context context) {
		return getEvent(context, STOP_EVENT);
	}

	static void clearStopEventCache(Context context) {
		prefs(context).edit().remove(STOP_EVENT).commit();
	}

	static void setPageEvent(Context context, Event event) {
		putEvent(context, PAGE_EVENT, event);
	}

	static Event getPageEvent(Context context) {
		return getEvent(context, PAGE_EVENT);
	}

	static void clearPageEventCache(Context context) {
		prefs(context).edit().remove(PAGE_EVENT).commit();
	}

	/**
	 * 1 until setFirst has run, then 0.
	 */
	static int isFirst(Context context) {
		// Defaults to 1 when the key has never been written, so a fresh install reads as a first
		// launch.
		return prefs(context).getInt(FIRST, 1);
	}

	static void setFirst(Context context) {
		prefs(context).edit().putInt(FIRST, 0).commit();
	}
}
