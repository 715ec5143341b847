/*
 * Collects device, network and app facts from Android system services, build constants and
 * manifest meta-data, and getAnalysisData gathers them into one AnalysisData snapshot. Each getter
 * queries its source on every call; nothing is cached between calls. Getters that need a
 * permission first ask checkPermissions and, without it, return an empty string or null instead of
 * calling the guarded API. Several snapshot fields are fixed to empty or constant values.
 */
package com.zenlanor.statistics;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

class DeviceManager {
	/**
	 * Source of system services, package info and permission checks; only getDeviceUuid tests it
	 * for null.
	 */
	private Context context;

	protected DeviceManager(Context mContext) {
		this.context = mContext;
	}

	// 获取设备唯一标识
	protected String getDeviceUuid() {
		// The device id comes from TalkingData; a null context yields "" instead.
		return this.context == null ? "" : TCAgent.getDeviceId(this.context);
	}

	// 判断权限
	private boolean checkPermissions(String permission) {
		// Asks PackageManager whether this app's own package holds the permission, so callers can
		// pick a fallback value rather than call an API that would throw without it.
		return this.context.getPackageManager().checkPermission(permission,
				this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	// 获取手机imei
	protected String getImei() {
		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = checkPermissions(Manifest.permission.READ_PHONE_STATE) ? tm.getDeviceId() : null;
		// A null device id, or no READ_PHONE_STATE, becomes "", so this getter never returns null.
		if (imei == null) {
			CyouLog.w("device ID is not available");
			imei = "";
		}
		return imei;
	}

	// 获取手机型号
	protected String getModle() {
		return Build.MODEL;
	}

	// 获取屏幕分辩率
	@SuppressWarnings("deprecation")
	protected String getScreenResolution() {
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		String str = "";
		if (wm != null) {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// Gives "width*height" from the default display's current metrics, for example
			// "1080*1920"; a landscape reading swaps the two numbers.
			str = new StringBuilder().append(dm.widthPixels).append("*")
					.append(dm.heightPixels).toString();
		}
		return str;
	}

	// 获取屏幕密度
	protected String getScreenDensity() {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		String res = "";
		if (wm != null) {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// density is the scale factor against a 160 dpi baseline, so a 480 dpi screen gives
			// "3.0".
			res = String.valueOf(dm.density);
		}
		return res;
	}

	// 获取mac地址
	protected String getMacAddress() {
		String mac = "";
		// Without ACCESS_WIFI_STATE this logs an error and the result stays "".
		if (checkPermissions(Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager wifiManager = (WifiManager) this.context
					.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
			}
		} else {
			CyouLog.e("required android.permission.ACCESS_WIFI_STATE");
		}
		return mac;
	}

	// 运营商
	protected String getProvidersName() {
		String ProvidersName = "";
		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a SIM in the ready state is read; getSimOperator gives the numeric MCC plus MNC
		// code as a string, otherwise "" is returned.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			ProvidersName = telephonyManager.getSimOperator();
		}
		return ProvidersName;
	}

	// ip地址
	protected  String getHostIp() {
		try {
			// Walks every interface and each of its addresses in enumeration order and returns the
			// first non-loopback address whose text form is IPv4, so IPv6 addresses are skipped.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();// 获取网络接口
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement(); // 获取网络接口的IP地址
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); // 获取InetAddress
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
		}
		// Reached when no address qualifies or the enumeration throws; any exception is swallowed.
		return "";
	}

	// 获取网络类型
	protected String getNetWorkType() {
		String str = "";
		// Order of checks: no permission gives "", no connection per Utils.hasInternet gives "", a
		// connected or connecting Wi-Fi network gives "WIFI", and only then is the mobile
		// network's telephony type mapped to 2g, 3g or lte.
		if (checkPermissions(Manifest.permission.ACCESS_NETWORK_STATE)) {
			if (Utils.hasInternet(this.context)) {
				ConnectivityManager manager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null) {
					NetworkInfo.State wifiState = wifiInfo.getState();
					if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
						return "WIFI";
					}
				}
				NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileInfo != null) {
					NetworkInfo.State mobileState = mobileInfo.getState();
					if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
						TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
						int netType = tManager.getNetworkType();
						// Example: NETWORK_TYPE_HSPAP maps to "3g" and NETWORK_TYPE_EDGE to "2g";
						// any type not listed falls to default and returns str, which is still ""
						// here.
						switch (netType) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							return "Unknown";
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							return "2g";
						case TelephonyManager.NETWORK_TYPE_CDMA:
							return "2g";
						case TelephonyManager.NETWORK_TYPE_EDGE:
							return "2g";
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_GPRS:
							return "2g";
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSPA:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_IDEN:
							return "2g";
						case TelephonyManager.NETWORK_TYPE_LTE:
							return "lte";
						case TelephonyManager.NETWORK_TYPE_UMTS:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							return "3g";
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							return "3g";
						default:
							return str;
						}
					} else {
						// Mobile info exists but is neither connected nor connecting.
						return "Unknown";
					}
				} else {
					// No mobile NetworkInfo is available from the ConnectivityManager.
					return "Unknown";
				}
			} else {
				str = "";
			}
		} else {
			CyouLog.e("required android.permission.ACCESS_NETWORK_STATE");
			str = "";
		}
		return str;
	}

	// 获取联网状态
	protected int getNetStatus() {
		// 1 when Utils.hasInternet reports a connection, else 0; getAnalysisData sends it as a
		// string.
		if (Utils.hasInternet(this.context)) {
			return 1;
		}
		return 0;
	}

	// SIM卡序列号
	protected String getPhoneImsi() {
		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This reads the SIM serial number. Null, or no READ_PHONE_STATE, becomes "".
		String imsi = checkPermissions(Manifest.permission.READ_PHONE_STATE) ? telephonyManager.getSimSerialNumber() : null;
		if (imsi == null) {
			imsi = "";
		}

		return imsi;
	}

	// 手机号码（不采集）
	protected String getPhoneNumber() {
		// The phone number is not collected, so this returns "" on every call.
		return "";
	}

	// 经纬度
	protected Location getLocation() {
		Location location = null;
		// Without ACCESS_FINE_LOCATION the result stays null. Otherwise the GPS provider's last
		// known fix is used when that provider is enabled, else the network provider's; either may
		// be null when no fix is cached, since no new fix is requested.
		if (checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
			LocationManager locationManager = (LocationManager) this.context
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

		}

		return location;
	}

	// 获取系统版本号
	protected String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	// 是否越狱（root权限）
	protected synchronized int isRoot() {
		// Returns 1 when an su binary exists at either of these two paths, else 0; only file
		// existence is checked and nothing is run.
		File f1 = new File("/system/bin/su");
		File f2 = new File("/system/xbin/su");
		if (f1.exists() || f2.exists()) {
			return 1;
		}

		return 0;
	}

	// 语言
	protected String getSystemLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		return language;
	}

	// 时区
	protected String getSystemTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	// 是否是手机（屏幕小于6英寸）
	@SuppressWarnings("deprecation")
	protected int isMobile() {
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();  
		display.getMetrics(dm);
		
		// Diagonal in inches from pixels divided by dots per inch per axis. Example: 1080x1920 at
		// 480 dpi on both axes gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59, so
		// the method returns 1.
		double x = Math.pow((dm.widthPixels / dm.xdpi), 2);  
		double y = Math.pow((dm.heightPixels / dm.ydpi), 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		if (screenInches < 6) {
			return 1;
		}
		return 0;
	}

	// 上传数据的类型（0 或 1，默认 0）
	protected int getCollectType() {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing key reads as 0, and a missing meta-data bundle throws and is caught, so
			// both give 0; any value other than 0 or 1 also falls through to 0.
			int type = info.metaData.getInt("CY_COLLECT_TYPE");
			if (type == 0 || type == 1) {
				return type;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	// 上传数据的频率（1 到 30，默认 1）
	protected int getCollectCircle() {
		int cycle = 1;

		try {
			ApplicationInfo info = this.context.getPackageManager()
					.getApplicationInfo(this.context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing key reads as 0, which the range check turns into 1; for example 45 also
			// becomes 1, while 15 is kept.
			cycle = info.metaData.getInt("CY_COLLECT_CYCLE");
			if (cycle <= 0 || cycle > 30) {
				cycle = 1;
			}
		} catch (Exception e) {
		}

		return cycle;
	}

	// 获取应用ID
	protected String getAppID() {
		// A null or empty CYAgent.APP_ID becomes "".
		return !TextUtils.isEmpty(CYAgent.APP_ID) ? CYAgent.APP_ID : "";
	}

	// 获取渠道号
	protected String getChannelID() {
		// A null or empty CYAgent.CHANNEL_ID becomes "".
		return !TextUtils.isEmpty(CYAgent.CHANNEL_ID) ? CYAgent.CHANNEL_ID : "";
	}

	// 获取app版本
	protected String getVersionName() {
		String str = "";
		try {
			PackageInfo info = this.context.getPackageManager()
					.getPackageInfo(this.context.getPackageName(), 0);
			// If the package lookup throws NameNotFoundException, the stack trace is printed and
			// str stays "".
			str = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	protected AnalysisData getAnalysisData() {
		// A fresh snapshot is built on each call by invoking the getters in turn, so every call
		// repeats all their system queries and permission checks. Advertid, udid, userId and
		// vendorid are set to "", platform to "android", and the SDK version comes from
		// CyConstants.
		AnalysisData analysisData = new AnalysisData();
		analysisData.setAdvertid("");
		analysisData.setAppid(this.getAppID());
		analysisData.setAppver(this.getVersionName());
		analysisData.setChannel(this.getChannelID());
		analysisData.setDensity(this.getScreenDensity());
		analysisData.setGuid(this.getDeviceUuid());
		analysisData.setImei(this.getImei());
		analysisData.setIp(this.getHostIp());
		analysisData.setIscrack(String.valueOf(this.isRoot()));
		analysisData.setIsmobile(String.valueOf(this.isMobile()));
		analysisData.setIsp(this.getProvidersName());
		Location location = this.getLocation();
		// Latitude and longitude both become "" when getLocation returns null, whether for a
		// missing permission or no cached fix.
		if (location != null) {
			analysisData.setLatitude(String.valueOf(location.getLatitude()));
			analysisData.setLongitude(String.valueOf(location
					.getLongitude()));
		} else {
			analysisData.setLatitude("");
			analysisData.setLongitude("");
		}
		analysisData.setLn(this.getSystemLanguage());
		analysisData.setMac(this.getMacAddress());
		analysisData.setModule(this.getModle());
		analysisData.setNetStatus(String.valueOf(this.getNetStatus()));
		analysisData.setNetType(this.getNetWorkType());
		analysisData.setOs(this.getSystemVersion());
		analysisData.setPlatform("android");
		analysisData.setSdkver(CyConstants.SDK_VERSION);
		analysisData.setSim(this.getPhoneImsi());
		analysisData.setSr(this.getScreenResolution());
		analysisData.setTel(this.getPhoneNumber());
		analysisData.setTimezone(this.getSystemTimeZone());
		analysisData.setUdid("");
		analysisData.setUserId("");
		analysisData.setVendorid("");
		return analysisData;
	}
}
