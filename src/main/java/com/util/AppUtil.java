/*
 * Reports the SSID of the current Wi-Fi connection by first asking ConnectivityManager whether
 * Wi-Fi is connected and only then reading WifiManager's connection info.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class AppUtil {

	/**
	 * The SSID of the connected Wi-Fi network, or "" when Wi-Fi is not connected.
	 */
	public static String hasWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi NetworkInfo is treated the same as a disconnected one, so both give the
		// empty result.
		if (info == null || !info.isConnected()) {
			return "";
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wm.getConnectionInfo().getSSID();
		// The platform reports SSIDs wrapped in double quotes, and every quote is stripped, so a
		// reported "Home" becomes Home.
		return ssid == null ? "" : ssid.replace("\"", "");
	}
}
