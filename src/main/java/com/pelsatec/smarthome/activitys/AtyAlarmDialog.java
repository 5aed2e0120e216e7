/*
 * Full-screen alarm popup. For each incoming intent it either records and sounds a new alarm, or
 * handles a removal by playing a sound or stopping it and then closing. The disarm button opens a
 * PasswordDialog, and the password goes out through ConnectionManager. The returned request code
 * is matched in onEvent(int, int), which sends the stop-alarm command on success. The activity
 * registers itself as the alarm callback only when disarm is pressed and removes itself in
 * onDestroy. onEvent(int) from the handler closes it. Back is ignored and touching outside does
 * not finish it, so only the buttons or a removal intent close it.
 */
package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsatec.api.callback.EventCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.AlarmLog;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.PasswordDialog;

public class AtyAlarmDialog extends Activity implements View.OnClickListener,PasswordDialog.PasswordListener,
		EventCallback{

	private TextView titleTextView;
	private Button disarmButton;
	private TextView contentTextView;
	private String content;
	private Button cancelButton;
	private SmartHomeApp app;
	private ConnectionManager netClient;
	private int passwordRequestCode = 0;
	int alarmType = -1;
	private boolean isClick = false;
	private PasswordDialog passwordDialog;

	/**
	 * Runs from onCreate and from onNewIntent, so a new intent replaces the alarm on screen.
	 * content must be non-null. A removal or empty content clears app.alarmText and finishes. Type
	 * 49 plays chefang instead of stopping the sound.
	 */
	private void doIntent(){
		content = getIntent().getStringExtra("content");
		boolean isRemoveAlarm = getIntent().getBooleanExtra("isRemoveAlarm", false);
		alarmType = getIntent().getIntExtra("alarmType", -1);
		if(isRemoveAlarm || content.isEmpty()){
			app.alarmText = null;
			if(alarmType == 49){
				app.playSound(R.raw.chefang);
			}else{
				app.stopSound();
			}
			finish();
		}else{
			// Records the alarm with the current time in milliseconds, so every intent that is not
			// a removal adds one log entry.
			app.playSound(alarmSound(alarmType));
			app.alarmText = content;
			AlarmLog alarmLog = new AlarmLog(this);
			alarmLog.addAlarmLog(content, 0, 0, System.currentTimeMillis());
		}
		contentTextView.setText(content);
	}
	
	/**
	 * Maps the alarm type to a raw sound. Types 1, 3, 5 and 7 keep dianl; 2, 8 and 10 give hw; 4
	 * gives yg; 6 gives help; 9 gives rq. Any other type returns 0; for example, type 11 gives 0.
	 */
	private int alarmSound(int type){
		int resId = R.raw.dianl;
		switch (type) {
			case 1:
			case 3:
			case 5:
			case 7:
				break;
			case 2:
				resId = R.raw.hw;
				break;
			case 4:
				resId = R.raw.yg; 
				break;
			case 6:
				resId = R.raw.help; 
				break;
			case 8:
				resId = R.raw.hw;
				break;
			case 9:
				resId = R.raw.rq; 
				break;
			case 10:
				resId = R.raw.hw;
				break;
			default:
				resId = 0;
				break;
		}
		return resId;
	}

	@Override
	public void onEvent(int cmd, int isRight) {
		// Success needs both the matching code and isRight 1. Any other reply, including one for a
		// different cmd, shows the password-error toast. passwordDialog is set in the same click
		// that registers this callback.
		if(cmd == passwordRequestCode && isRight == 1){
			if(isClick){
				netClient.sendStopAlarm(0);
			}
			if(passwordDialog.isShowing()){
				passwordDialog.dismiss();
			}
		}else{
			ToastUtil.show(this, R.string.password_error);
		}
	}

	@Override
	public void onEvent(int msg) {
		if(passwordDialog != null){
			if(passwordDialog.isShowing()){
				passwordDialog.dismiss();
			}
		}
		finish();
	}

	@Override
	public void onEvent(int code, String content) {

	}

	@Override
	public void onPasswordInput(String message,
			boolean confirmed, int which, PasswordDialog alarmDialog) {
		// Reacts only to its own password dialog and which 0. Empty input is cleared and never sent.
		if(which == 0 && alarmDialog == passwordDialog){
			if("".equals(message)){
				alarmDialog.clearInput();
				ToastUtil.show(this, R.string.input_password_hint);
			}else{
				passwordRequestCode = netClient.sendAlarmPassword(message);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.customdialog);
		app = (SmartHomeApp) getApplication();
		netClient = ConnectionManager.getInstance();
		EditText passwordEditText = (EditText) findViewById(R.id.txt_alarm_password);
		passwordEditText.setVisibility(View.GONE);
		disarmButton = (Button) findViewById(R.id.confirm_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		titleTextView = (TextView) findViewById(R.id.txt_dialog_title);
		contentTextView = (TextView) findViewById(R.id.txt_dialog_content);
		titleTextView.setText(R.string.public_tips);
		cancelButton.setText(R.string.i_know);
		disarmButton.setText(R.string.dialog_title);
		disarmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		doIntent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// isClick makes onPause stop the sound. If the activity is paused without a button
			// press, the sound keeps playing.
			isClick = true;
			finish();
			break;
		case R.id.confirm_btn:
			// Registers before the dialog is shown, so the password reply reaches onEvent.
			netClient.getHandler().setAlarmCallback(this);
			isClick = true;
			passwordDialog = new PasswordDialog(
					R.string.dialog_title_system_safe,
					getResources().getString(
							R.string.dialog_content),
					this, AtyAlarmDialog.this, true, false);
			passwordDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because doIntent reads its extras from getIntent.
		setIntent(intent);
		doIntent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isClick){
			app.stopSound();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from the connection handler, so the handler no longer calls it
		// after it is gone.
		netClient.getHandler().removeCallbacks(this);
	}

}
