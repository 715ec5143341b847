/*
 * Small helpers for the statistics code: a connectivity check, the current time as text and an MD5
 * hex digest.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

class Utils {

	/**
	 * True when there is an active, connected network.
	 */
	static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Any connected network counts, mobile as well as Wi-Fi, unlike the Wi-Fi-only check in
		// AppUtil.
		return info != null && info.isConnected();
	}

	/**
	 * Now, in whole seconds since the epoch.
	 */
	static String getTime() {
		// Integer division drops the milliseconds, so 12999 ms gives 12.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Lowercase hex MD5 of the string's UTF-8 bytes.
	 */
	static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 with %02x keeps the leading zero, so byte 0x0A becomes 0a and
				// a successful result always has 32 characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			CyouLog.e("md5 failed: " + e.getMessage());
			// A failure is logged and gives the empty result instead of an exception.
			return "";
		}
	}
}
