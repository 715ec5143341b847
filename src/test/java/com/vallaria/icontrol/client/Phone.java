/*
 * Test helpers for the emulated phone. setWifi puts the shadow connectivity and Wi-Fi managers
 * into a connected or disconnected state with a given address. run pumps the Robolectric main
 * looper while real time passes, so work posted from other threads gets handled.
 */
package com.vallaria.icontrol.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The Android host's part for tests and the start: the emulated phone's Wi-Fi and its main looper. */
public class Phone {

    public static void setWifi(Context context, boolean connected, String ip) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When disconnected, the Wi-Fi info is DISCONNECTED, there is no active network and the
        // reported address is all zeros.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID carries its quotes, the way WifiInfo reports SSIDs.
        shadowOf(info).setSSID("\"HomeWifi\"");
        shadowOf(info).setInetAddress(InetAddress.getByName(connected ? ip : "0.0.0.0"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the main looper for about ms milliseconds of real time. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // Sleeping between idles gives other threads time to post; the do-while idles at least
            // once even for 0 ms, and the final idle handles anything posted during the last
            // sleep.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }
}
