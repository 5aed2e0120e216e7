/*
 * Lets a logged-in user toggle four alarm flags on the session user (userVb, userRing, userPush,
 * userPushWindow), each shown with an open or close image. The flags are written to the UserInfo
 * database when the activity pauses. A flag of 0 means off, and onCreate treats any nonzero value
 * as on. Push works differently from the others: the JPush service is resumed or stopped, and both
 * the image and the stored flag then follow isPushStopped. This keeps them matching what the
 * service reports. The same screen also opens the imprint and about pages.
 */
package com.pelsatec.smarthome.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.util.ToastUtil;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton voiceButton;
	private ImageButton ringButton;
	private ImageButton pushButton;
	private ImageButton windowButton;
	private UserInfo.SessionUser session;

	@Override
	public void onClick(View v) {
		// Each toggle case needs a session and shows a login hint without one. Back, imprint and
		// about work with or without a session.
		switch (v.getId()) {
		
		case R.id.ib_alarm_set_vb:
			if (session == null) {
				ToastUtil.show(getBaseContext(), R.string.please_login);
				return;
			}
			// 0 becomes 1, and any other value becomes 0.
			if (session.userVb == 0) {
				voiceButton.setImageResource(R.drawable.button_open);
				session.userVb = 1;
			} else {
				voiceButton.setImageResource(R.drawable.button_close);
				session.userVb = 0;
			}
			break;
			
		case R.id.ib_alarm_set_ring:
			if (session == null) {
				ToastUtil.show(getBaseContext(), R.string.please_login);
				return;
			}
			if (session.userRing == 0) {
				ringButton.setImageResource(R.drawable.button_open);
				session.userRing = 1;
			} else {
				ringButton.setImageResource(R.drawable.button_close);
				session.userRing = 0;
			}
			break;
		case R.id.ib_alarm_set_push:
			if (session == null) {
				ToastUtil.show(getBaseContext(), R.string.please_login);
				return;
			}
			if (session.userPush == 0) {
				JPushInterface.resumePush(getApplicationContext());
			} else {
				JPushInterface.stopPush(getApplicationContext());
			}
			// The service state is read back after the change, so the flag is taken from the
			// service rather than simply inverted.
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				pushButton.setImageResource(R.drawable.button_close);
				session.userPush = 0;
			} else {
				pushButton.setImageResource(R.drawable.button_open);
				session.userPush = 1;
			}
			break;
		case R.id.ib_alarm_set_window:
			if (session == null) {
				ToastUtil.show(getBaseContext(), R.string.please_login);
				return;
			}
			if (session.userPushWindow == 0) {
				windowButton.setImageResource(R.drawable.button_open);
				session.userPushWindow = 1;
			} else {
				windowButton.setImageResource(R.drawable.button_close);
				session.userPushWindow = 0;
			}
			break;
		case R.id.btn_alarm_back:
			finish();
			break;
		case R.id.layout_setting_Imprint:
			
			startActivity(new Intent(AlarmSettingActivity.this, ImprintActivity.class));
			break;
		case R.id.layout_about_us:
			startActivity(new Intent(AlarmSettingActivity.this, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		voiceButton = (ImageButton) findViewById(R.id.ib_alarm_set_vb);
		ringButton = (ImageButton) findViewById(R.id.ib_alarm_set_ring);
		pushButton = (ImageButton) findViewById(R.id.ib_alarm_set_push);
		windowButton = (ImageButton) findViewById(R.id.ib_alarm_set_window);
		// The session is the same object as app.sessionUser, so every toggle here changes the
		// app-wide session directly.
		session = app.sessionUser;
		// With no session, the buttons keep their layout images.
		if (session == null) {
			return;
		}
		if (session.userRing == 0) {
			ringButton.setImageResource(R.drawable.button_close);
		} else {
			ringButton.setImageResource(R.drawable.button_open);
		}
		
		if (session.userVb == 0) {
			voiceButton.setImageResource(R.drawable.button_close);
		} else {
			voiceButton.setImageResource(R.drawable.button_open);
		}
		if (session.userPushWindow == 0) {
			windowButton.setImageResource(R.drawable.button_close);
		} else {
			windowButton.setImageResource(R.drawable.button_open);
		}
		// On opening, the stored push flag is overwritten with the service's current state.
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			pushButton.setImageResource(R.drawable.button_close);
			session.userPush = 0;
		} else {
			pushButton.setImageResource(R.drawable.button_open);
			session.userPush = 1;
		}

		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves all four flags for session.userId on every pause, including when imprint or about
		// is opened.
		if (session != null) {
			UserInfo db = new UserInfo(this);
			db.updateUserSettings(session.userVb, session.userRing, 
					session.userPush, session.userPushWindow, session.userId);
		}
	}
	
}
