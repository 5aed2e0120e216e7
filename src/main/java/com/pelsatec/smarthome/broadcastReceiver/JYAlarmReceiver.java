/*
 * Shows AtyAlarmDialog for alarm broadcasts, but only while this app owns the top activity of the
 * most recent task. The alarm action opens the dialog only when alarmLog has more than one
 * character, with isRemoveAlarm false; the remove action always opens it with isRemoveAlarm true;
 * other actions are ignored.
 */
package com.pelsatec.smarthome.broadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelsatec.smarthome.activitys.AtyAlarmDialog;

public class JYAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//仅当本应用处于前台时才弹出报警界面
		if(isAppForeground(context)){
			Bundle bundle = intent.getExtras();
			Intent i = new Intent(context, AtyAlarmDialog.class);
			String alarmLog = bundle.getString("alarmLog");
			i.putExtra("alarmType", bundle.getInt("alarmType"));
			i.putExtra("content",  alarmLog);
			if("com.pelsatec.smartguard.alarm".equals(intent.getAction())){
			
				// Example: a null, empty or one-character alarmLog shows nothing; a two-character
				// log shows the dialog.
				if(alarmLog != null && alarmLog.length() > 1 ){
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("isRemoveAlarm", false);
					context.startActivity(i);
				}
			}else if("com.pelsatec.smartguard.remove.alarm".equals(intent.getAction())){
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("isRemoveAlarm", true);
				context.startActivity(i);
			}
		}
	}

	/** 判断当前应用程序处于前台还是后台 */
	private boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String packageName = cn.getPackageName();
		// An empty package name, or one different from this app's, counts as background.
		if (TextUtils.isEmpty(packageName) || !packageName.equals(context.getPackageName())) {
			return false;
		}else {
			return true;
		}
	}
}
