package com.pelsatec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsatec.api.net.ConnectionManager;

/** Connectivity receiver registered by ConnectionManager: resumes the sessions when the network is there, pauses them when it is not. */
public class NetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			ConnectionManager.getInstance().resumeSessions();
		} else {
			ConnectionManager.getInstance().pauseSessions();
		}
	}
}
