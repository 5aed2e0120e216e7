/*
 * Reads device facts for the app: the screen width in pixels of a given Activity, and an
 * identifier taken from telephony or Wi-Fi services.
 */
package com.pelsatec.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 应用内获取手机信息的工具类
 */
public class PhoneInofUtil {
	public  static int getScreenWidth( Activity context){
		DisplayMetrics dm = new DisplayMetrics(); 
		// An Activity is needed because getWindowManager is called on it; a plain Context cannot
		// be passed.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		return dm.widthPixels;
	}
	/**
	 * 获取手机的imei号</br>
	 * 如果imei号不存在则返回SIM卡序列号，仍不存在则返回mac地址
	 */
	public static String getDeviceId(Context context) {
		
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _IMEI = telephonyManager.getDeviceId();
		
		// Each fallback runs only when the source before it gave null or an empty string; the
		// context must be non-null here.
		if (_IMEI == null || "".equals(_IMEI)) {
			_IMEI = telephonyManager.getSimSerialNumber();
			if(_IMEI == null || "".equals(_IMEI)) {
				telephonyManager.getSimSerialNumber();
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				_IMEI = wifiInfo.getMacAddress();
			}
		}

		return _IMEI;
	}
}
