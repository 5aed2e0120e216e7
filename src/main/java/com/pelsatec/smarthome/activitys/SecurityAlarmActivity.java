/*
 * Hosts three tabs, sensor, security and alarm, in one container, switching by hiding every
 * created fragment and then adding or showing the chosen one in a single transaction. Each
 * fragment is created on its first selection and kept after that. Registered as the alarm callback
 * on each resume, the activity forwards events only to fragments that are not hidden: message
 * events refresh the alarm list, request results go to the password handlers, and download end
 * refreshes the security grid. The clear-log button is visible only while the alarm tab is active.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.pelsatec.api.callback.EventCallback;
import com.pelsatec.smarthome.R;

/** 安防界面 */
public class SecurityAlarmActivity extends BaseActivity implements View.OnClickListener, EventCallback {

	/**
	 * Made visible only by the alarm tab; its click is passed to alarmFragment.
	 */
	private Button clearLogButton;
	/** fragment管理器 */
	private FragmentManager fragmentManager;
	/** 传感器 */
	private SensorFragment sensorFragment;
	/** 报警 */
	private AlarmFragment alarmFragment;
	/** 安防 */
	private SecurityFragment securityFragment;

	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 *            transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (securityFragment != null) {
			transaction.hide(securityFragment);
		}
		if (alarmFragment != null) {
			transaction.hide(alarmFragment);
		}
		if (sensorFragment != null) {
			transaction.hide(sensorFragment);
		}
	}

	/**
	 * 显示fragment
	 * 
	 * @param checkedId
	 *            checkedId
	 */
	private void showFragment(int checkedId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding all created fragments first leaves only the chosen one visible in the shared
		// container.
		hideFragments(transaction);
		// Hidden by default on every switch; only the rb_alarm case shows it again.
		clearLogButton.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.rb_sensor:
			if (sensorFragment == null) {
				sensorFragment = new SensorFragment();
				transaction.add(R.id.layout_fragment, sensorFragment);
			} else {
				transaction.show(sensorFragment);
				// show() runs no lifecycle callbacks, so onStart is called directly to rerun the
				// fragment's start logic on re-show.
				sensorFragment.onStart();
			}
			break;
		case R.id.rb_security:
			if (securityFragment == null) {
				securityFragment = new SecurityFragment();
				transaction.add(R.id.layout_fragment, securityFragment);
			} else {
				// Not restarted here; SecurityFragment re-registers itself and re-queries in
				// onHiddenChanged.
				transaction.show(securityFragment);
			}
			break;
		case R.id.rb_alarm:
			if (alarmFragment == null) {
				alarmFragment = new AlarmFragment();
				transaction.add(R.id.layout_fragment, alarmFragment);
			} else {
				transaction.show(alarmFragment);
				alarmFragment.onStart();
			}
			clearLogButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Allows the switch to commit even after the activity state was saved; the change may then
		// be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onEvent(int eventType) {
	}

	@Override
	public void onEvent(int type, String msg) {
		if (alarmFragment != null && !alarmFragment.isHidden()) {
			alarmFragment.refreshAlarms();
		}
		
	}

	@Override
	public void onEvent(int requestId, int result) {
		// SecurityFragment compares requestId with its own pending id and ignores any other.
		if (securityFragment != null && !securityFragment.isHidden()) {
			securityFragment.onPasswordVerified(requestId, result);
		}
		if (alarmFragment != null && !alarmFragment.isHidden()) {
			alarmFragment.onPasswordVerified(requestId, result);
		}
	}

	@Override
	public void onDownloadEnd() {
		super.onDownloadEnd();
		if (securityFragment != null && !securityFragment.isHidden()) {
			securityFragment.refresh();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_clear_log:
			// alarmFragment is not null here, because the button becomes visible only in the
			// rb_alarm case, which creates it.
			alarmFragment.onClearAllRequested();
			break;
		default:
			// Any other clicked view closes the screen.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_alarm_activity);
		// 初始化fragment
		fragmentManager = getSupportFragmentManager();
		clearLogButton = (Button) findViewById(R.id.btn_clear_log);
		// The sensor tab is shown first; the radio listener is attached afterwards, so this first
		// call does not go through it.
		showFragment(R.id.rb_sensor);
		RadioGroup tabMenuRadioGroup = (RadioGroup) findViewById(R.id.rg_security_alarm);
		tabMenuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume so this activity receives alarm events while in front.
		api.getHandler().setAlarmCallback(this);
	}

}
