/*
 * Reports whether the device has an active network that is also available. A null context or a
 * missing active network gives false.
 */
package com.pelsatec.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils
{

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null ? info.isAvailable() : false;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context)
	{
		if (context == null)
		{
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

}
