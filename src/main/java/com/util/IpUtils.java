/*
 * Formats the Wi-Fi interface's IPv4 address as dotted decimal text.
 */
package com.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class IpUtils {

	/**
	 * The Wi-Fi IPv4 address as "a.b.c.d"; the int from WifiInfo holds the first octet in its
	 * lowest byte.
	 */
	public static String getWifiIp(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		// Each shift-and-mask takes the next byte up from the lowest, so 0x0201A8C0 yields
		// 192.168.1.2.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
