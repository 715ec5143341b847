/*
 * Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TCAgent), which no package
 * registry serves. It keeps only the members that this app calls, sends nothing anywhere and
 * logs each call while LOG_ON is set. getDeviceId gives one id per install.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TCAgent {

	public static boolean LOG_ON = false;

	private static final String TAG = "TCAgent";
	private static final Map<String, Object> GLOBAL_KV = new HashMap<String, Object>();

	private static void log(String msg) {
		if (LOG_ON) Log.d(TAG, msg);
	}

	/**
	 * Unlike the real SDK, init here starts no session and keeps neither the app id nor the
	 * channel; it only logs them.
	 */
	public static void init(Context context, String appId, String channelId) {
		log("init " + appId + " channel " + channelId);
	}

	public static void setReportUncaughtExceptions(boolean value) {
		log("report uncaught exceptions " + value);
	}

	/**
	 * A random id made on the first call and kept in this app's preferences.
	 */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tcagent", Context.MODE_PRIVATE);
		String id = sp.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity.getClass().getSimpleName());
	}

	public static void onPageStart(Context context, String pageName) {
		log("onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		log("onPageEnd " + pageName);
	}

	public static synchronized void setGlobalKV(String key, Object value) {
		GLOBAL_KV.put(key, value);
	}

	public static synchronized void removeGlobalKV(String key) {
		GLOBAL_KV.remove(key);
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		onEvent(context, eventId, label, null);
	}

	@SuppressWarnings("rawtypes")
	public static synchronized void onEvent(Context context, String eventId, String label, Map params) {
		log("onEvent " + eventId + " " + label + " " + params + " " + GLOBAL_KV);
	}

	public static void onError(Context context, Throwable error) {
		log("onError " + error);
	}
}
