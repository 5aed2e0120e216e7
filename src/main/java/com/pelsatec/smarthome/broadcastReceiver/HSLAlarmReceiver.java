/*
 * Turns the com.pelsatec.smarthome.hsl broadcast into a launch of VideoMonitorActivity, copying
 * the userid and monitorid extras; a missing extra is passed on as -1.
 */
package com.pelsatec.smarthome.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsatec.smarthome.activitys.VideoMonitorActivity;

public class HSLAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras();
		if("com.pelsatec.smarthome.hsl".equals(intent.getAction())){
			Intent i = new Intent(context, VideoMonitorActivity.class);
			i.putExtra("userid", intent.getLongExtra("userid", -1));
			i.putExtra("monitorid", intent.getIntExtra("monitorid", -1));
			// Needed because a receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		}
	}
}
