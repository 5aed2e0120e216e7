/*
 * Handles broadcasts from the EZVIZ SDK and the system: push messages are parsed and logged by
 * type, connectivity changes make the SDK refresh its network state, and a successful OAuth login
 * opens VideoMonitorActivity in a new task. The push check runs first and on its own, so a push
 * action is also tested against the later branches.
 */
package com.pelsatec.smarthome.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.pelsatec.smarthome.activitys.VideoMonitorActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZPushAlarmMessage;
import com.videogo.openapi.bean.EZPushBaseMessage;
import com.videogo.openapi.bean.EZPushTransferMessage;
import com.videogo.util.LogUtil;

public class EzvizBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String msg = intent.getStringExtra("message_extra");

        // The push payload is read from the message_extra string; a null parse result is ignored.
        if (action.equals("com.ezviz.push.sdk.android.intent.action.MESSAGE")) {
            EZPushBaseMessage message = EZOpenSDK.getInstance().parsePushMessage(msg);
            if (message != null) {
                // Type 1 is logged as an alarm message and 99 as a transfer message; any other
                // type gets only a generic log line.
                switch (message.getMessageType()) {
                    case 1:
                        Log.i("EzvizBroadcastReceiver", "onReceive: Push get alarm message:" + (EZPushAlarmMessage) message);
                        break;
                    case 99:
                        Log.i("EzvizBroadcastReceiver", "onReceive: Push get transfer message:" + (EZPushTransferMessage) message);
                        break;
                    default:
                        Log.i("EzvizBroadcastReceiver", "onReceive: Push get other message:");
                        break;
                }
            }
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            EzvizAPI.getInstance().refreshNetwork();
        } else if (action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION")) {
            intent.getStringExtra("com.videogo.EXTRA_DEVICE_ID");
        } else if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")) {
            Intent msgIntent = new Intent(context, VideoMonitorActivity.class);//打开视频监控界面
            msgIntent.putExtra("merchant",2);
            // Required because a receiver's context is not an activity.
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EZOpenSDK ez = EZOpenSDK.getInstance();
            if(ez != null) {
                // Only logs the token expiry; the activity is started whether or not an SDK
                // instance was returned.
                EZAccessToken m = ez.getEZAccessToken();
                LogUtil.infoLog(EzvizBroadcastReceiver.class.getSimpleName(), "expire:" + m.getExpire());
            }
            context.startActivity(msgIntent);
        } else if ("com.videogo.androidpn.NOTIFICATION_RECEIVED_ACTION".equals(action)) {
        }
    }
}
