/*
 * Startup screen that tries to restore the stored session before showing the main activity.
 * onCreate sets up the ConnectionManager singleton, registers this activity for its reports and
 * runs autoLogin on a background thread. autoLogin either connects to a local gateway or logs in
 * by account, then arms a 5000 ms timeout that opens the main screen. An onTagged reply cancels
 * the timeout and opens the main screen sooner. With no stored user, no network or no password,
 * the main screen opens without waiting.
 */
package com.pelsatec.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.config.PrefsStore;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.util.CommonUtils;
import com.pelsatec.smarthome.util.Config;
import com.pelsatec.smarthome.util.ToastUtil;

public class LoadingActivity extends Activity implements EntryCallback
{
	private int noNetMsg = 0x01;
	private int goMainMsg = 0x02;
	/**
	 * Delay after which goMainMsg opens the main screen if no tag reply arrives first.
	 */
	private int timeoutMillis = 5000;
	private SmartHomeApp app;
	private ConnectionManager netClient;
	private UserInfo.SessionUser sessionUser;
	/**
	 * Built while the activity is created, so its messages are handled on that thread even when
	 * autoLogin posts them from its own thread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == noNetMsg)
			{
				ToastUtil.show(LoadingActivity.this, R.string.no_net);
			}
			else if (msg.what == goMainMsg)
			{
				openMainActivity();
			}
		}

	};

	private void openMainActivity()
	{
		startActivity(new Intent(this, SmartHomeMainActivity.class));
		finish();
	}

	private void autoLogin()
	{
		sessionUser = app.getSessionUser();
		// The auto-login flag counts as true when it was never stored.
		boolean isAutoLogin = new PrefsStore(LoadingActivity.this).getFlag("isAutoLogin", true);
		if (sessionUser != null && isAutoLogin)
		{
			// userP2pOray 0 means a connection to the gateway by local IP and port; any other
			// value means an account login.
			if (sessionUser.userP2pOray == 0)
			{
				// For app type 7, a missing or empty gateway id is replaced by the device id
				// before switching.
				if (Config.getAppType(this) == 7)
				{
					if ((sessionUser.getGatewayId() == null) || (sessionUser.getGatewayId().length() < 1))
						sessionUser.setGatewayId(CommonUtils.getDeviceId(this));
				}
				netClient.switchServer(sessionUser.getLocalIp(), sessionUser.getLocalPort(), sessionUser.getGatewayTag(), sessionUser.getGatewayId());
			}
			else
			{
				// Without a stored password no login is attempted, and the timeout is never armed.
				if (sessionUser.getPassword() == null || TextUtils.isEmpty(sessionUser.getPassword()))
				{
					openMainActivity();
					return;
				}
				else
				{
					netClient.connectAccount(sessionUser.getUserName(), sessionUser.getPassword(), sessionUser.getGatewayTag(), sessionUser.getGatewayId());
				}
			}
			// Fallback timeout; onTagged removes it when the reply comes first.
			handler.sendEmptyMessageDelayed(goMainMsg, timeoutMillis);
			// Checked only after the connect request has been issued. With no network, the timeout
			// is cancelled, a toast is queued and the main screen opens at once.
			if (!CommonUtils.isNetworkAvailable(this))
			{
				handler.removeMessages(goMainMsg);
				handler.sendEmptyMessage(noNetMsg);
				openMainActivity();
			}
		}
		else
		{
			openMainActivity();
		}
	}

	@Override
	public void onEntry(int id, int code, String msg)
	{
		app.showErrorCode(code);
	}

	@Override
	public void onSummary(int id, int code, int full, String msg)
	{
		if (code == 0)
			ToastUtil.show(this, R.string.forbid_con);
	}

	@Override
	public void onTagged(int port, String tags)
	{
		// Device names are updated only for port 0, but any tag reply ends the loading screen.
		if (port == 0)
			app.updateDeviceNames(tags);
		handler.removeMessages(goMainMsg);
		openMainActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		app = (SmartHomeApp) getApplication();

		netClient = ConnectionManager.getInstance();
		netClient.initialize(getApplicationContext());
		netClient.getHandler().setReportCallback(this);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					autoLogin();
					Thread.sleep(1000L);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops a pending timeout and unregisters this activity, so neither reaches it once it is
		// destroyed.
		handler.removeMessages(goMainMsg);
		netClient.getHandler().removeCallbacks(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		JPushInterface.onResume(this);
	}

}
