/*
 * On the JREvent broadcast, decides from the top activity of the most recent task and the param
 * extra whether to open JREventActivity, open VisibleActivity or do nothing, and passes the ip
 * extra along.
 */
package com.pelsatec.smarthome.broadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsatec.smarthome.activitys.JREventActivity;
import com.pelsatec.smarthome.activitys.VisibleActivity;

public class JREventReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i;
		Bundle bundle = intent.getExtras();
		if("com.pelsatec.smarthome.JREvent".equals(intent.getAction())){
			i = new Intent(context, JREventActivity.class);
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String topClassName=cn.getClassName();
			int param=bundle.getInt("param");
			// JREventActivity on top with param 1 does nothing; VisibleActivity on top with param
			// 2 opens VisibleActivity; any other top activity with param 2 does nothing; every
			// remaining case opens JREventActivity.
			if(topClassName.equals("com.pelsatec.smarthome.activitys.JREventActivity")){
				if(param == 1)
					return;
			}else if(topClassName.equals("com.pelsatec.smarthome.activitys.VisibleActivity")){
				if(param == 2)
					i.setClass(context, VisibleActivity.class);
					
			}else{
				if(param==2)
					return;
			}
			i.putExtra("ip", bundle.getCharSequence("ip"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
