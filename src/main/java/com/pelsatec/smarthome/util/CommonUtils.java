/*
 * Answers network questions from the system ConnectivityManager's active network and builds a
 * device identifier from telephony and Wi-Fi services. Both network checks go through
 * getActiveNetworkInfo, which gives null for a null context or when no network is active, and the
 * checks then answer false. getDeviceId tries three sources in turn and moves on whenever the
 * current one gives null or an empty string.
 */
package com.pelsatec.smarthome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 各种通用工具方法
 */
public class CommonUtils {

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null ? info.isAvailable() : false;
	}

	/**
	 * wifi是否链接
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Only the active network's type is checked, so a connected Wi-Fi that is not the active
		// network still gives false.
		return info != null ? info.getType() == ConnectivityManager.TYPE_WIFI
				: false;
	}

	/**
	 * 获取手机的imei号</br>
	 * 如果imei号不存在则返回SIM卡序列号，仍不存在则返回mac地址；context为null时返回null
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return null;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _IMEI = telephonyManager.getDeviceId();

		if (_IMEI == null || "".equals(_IMEI)) {
			_IMEI = telephonyManager.getSimSerialNumber();
			if (_IMEI == null || "".equals(_IMEI)) {
				telephonyManager.getSimSerialNumber();
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				_IMEI = wifiInfo.getMacAddress();
			}
		}

		return _IMEI;
	}

	/**
	 * 获取可用的network信息
	 */
	private static NetworkInfo getActiveNetworkInfo(Context c) {
		if (c == null) {
			return null;
		}

		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getActiveNetworkInfo();
	}
}
