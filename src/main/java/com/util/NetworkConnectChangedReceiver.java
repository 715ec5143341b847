/*
 * On every connectivity broadcast, works out afresh whether Wi-Fi is connected, keeps the answer
 * in a static flag that other code reads, and then notifies BRReceiver and VideoClientHandler in
 * that order.
 */
package com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvavex.VideoClientHandler;
import com.obrotix.BRReceiver;

/**
 * Tracks the Wi-Fi state and tells the broadcast receiver and the stream about each change.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

	/**
	 * Starts true: the app is opened on the Wi-Fi it uses, and only later changes arrive here.
	 */
	public static volatile boolean isWifiConnected = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The flag is written before the two notifications so their handlers read the new value,
		// and because it is volatile the write is visible to other threads.
		isWifiConnected = info != null && info.isConnected();
		LG.i("wifi connected: " + isWifiConnected);
		BRReceiver.Instance().wifiStateChanged();
		VideoClientHandler.Instance().wifiStateChanged();
	}
}
