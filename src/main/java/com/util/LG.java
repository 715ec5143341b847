/*
 * Static logging helpers over android.util.Log using Constants.TAG. isDebug gates every level
 * except errors, and time() supplies a timestamp string for messages.
 */
package com.util;

import android.util.Log;

import com.vallaria.icontrol.client.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LG {
	
	public static boolean isDebug=true;
	public static String VERSION="";
	
	public static String PACKAGE="com.vallaria.icontrol.client";
	public static String time(){
		// Adds milliseconds after a bar. A new formatter is made per call because SimpleDateFormat
		// is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss | SSS");
		return df.format(new Date());
	}
	
	
	public static void i(String logMsg) {
		if (isDebug) Log.i(Constants.TAG, logMsg);
	}
	
	public static void d(String logMsg) {
		if (isDebug) Log.d(Constants.TAG, logMsg);
	}
	
	public static void br(String logMsg) {
		if (isDebug) Log.d("broadcast", logMsg);
	}
	
	/**
	 * Not checked against isDebug, so errors are always logged.
	 */
	public static void e(String logMsg) {
		Log.e(Constants.TAG, logMsg);
	}
}
