/*
 * Shows the stored alarm logs in a swipe-to-remove list and asks for the alarm password before
 * deleting one log or clearing them all. onRemove and onClearAllRequested record the pending
 * action in passwordAction and open a PasswordDialog. onPasswordInput sends the entered password
 * through api and keeps the returned code. onPasswordVerified then matches a reply against that
 * code and carries out the action. The list, its adapter and the AlarmLog database are shared by
 * these methods, and a delete updates all three. refreshAlarms reloads from the database whenever
 * the fragment becomes visible.
 */
package com.pelsatec.smarthome.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.AlarmLogAdapter;
import com.pelsatec.smarthome.sqlite.AlarmLog;
import com.pelsatec.smarthome.util.PhoneInofUtil;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.PasswordDialog;
import com.pelsatec.smarthome.widget.SlideCutListView;

import java.util.List;

public class AlarmFragment extends BaseFragment implements SlideCutListView.RemoveListener,PasswordDialog.PasswordListener{

	private AlarmLogAdapter alarmAdapter;
	private List<AlarmLog.AlarmLogInfo> alarmLogs;
	private AlarmLog alarmLogDb;
	private PasswordDialog passwordDialog;
	/**
	 * Holds the code returned by sendAlarmPassword. onPasswordVerified ignores replies that carry
	 * any other code.
	 */
	int requestCode = 0;
	// 0: clear all logs, 1: delete a single log, -1: nothing pending
	private int passwordAction = -1;
	private int passwordActionPosition = -1;
	
	/**
	 * Dismisses any dialog that is still showing before the field is replaced, so the field only
	 * ever refers to the newest dialog, which onPasswordVerified later dismisses.
	 */
	private void showPasswordDialog() {
		if (passwordDialog != null) {
			if (passwordDialog.isShowing()) {
				passwordDialog.dismiss();
			}
		}
		passwordDialog = new PasswordDialog(
				R.string.dialog_title_system_safe,
				getResources().getString(
						R.string.dialog_content),
				getActivity(), AlarmFragment.this, true, true);
		passwordDialog.show();
	}
	
	private void showClearConfirm() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.public_tips)
				.setMessage(R.string.clear_alarm)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Empties the in-memory list and notifies the adapter, then
								// empties the database, so the screen and the stored logs stay in
								// step.
								alarmLogs.clear();
								alarmAdapter.notifyDataSetChanged();
								alarmLogDb.clearAlarmLogs();
							}
						})
				.setNegativeButton(R.string.canle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}
	
	public void refreshAlarms(){
		// alarmDb is only set in onCreateView, so a call made before the view exists does nothing.
		if(alarmLogDb != null){
			alarmLogs = alarmLogDb.getAlarmLogs();
			alarmAdapter.setLogs(alarmLogs);
			// Reloads a second time after 2000 ms on a Handler bound to the calling thread's
			// looper, so logs written shortly after the fragment is shown also appear.
			new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						alarmLogs = alarmLogDb.getAlarmLogs();
						alarmAdapter.setLogs(alarmLogs);
					}
				}, 2000);
		}
	}

	/**
	 * A reply only counts when cmd equals the last requestCode. A wrong password (isRight not 1)
	 * shows a toast and leaves the dialog open and the pending action in place, so the user can
	 * try again.
	 */
	public void onPasswordVerified(int cmd, int isRight) {
		if(cmd == requestCode){
			if(isRight == 1){
				if(passwordAction == 0){
	    			showClearConfirm();
	    		}else if(passwordAction == 1){
	    			if(passwordActionPosition != -1){
	    				// Deletes by the id of the entry at the saved swipe position, then removes
	    				// that same object from the list. passwordActionPosition itself is not
	    				// reset here.
	    				alarmLogDb.deleteAlarmLog(alarmLogs.get(passwordActionPosition).id);
	    				alarmLogs.remove(alarmLogs.get(passwordActionPosition));
	    				alarmAdapter.notifyDataSetChanged();
	    			}
	    		}
				// Clears the pending action, so a later matching reply only dismisses the dialog.
				passwordAction = -1;
				if(passwordDialog != null && passwordDialog.isShowing()){
					passwordDialog.dismiss();
				}
			}else{
				ToastUtil.show(getActivity(), R.string.password_error);
			}
		}
	}
	@Override
	public void onRemove(SlideCutListView.SlideDirection direction, View view, int position) {
		passwordAction = 1;
		showPasswordDialog();
		passwordActionPosition = position;
	}
	
	@Override
	public void onPasswordInput(String message, boolean confirmed, int which,
			PasswordDialog alarmDialog) {
		// A password is sent only when confirmed is true and which is 0. Empty input clears the field
		// and shows a hint instead.
		if(confirmed){
			if(which == 0){
				if("".equals(message) && alarmDialog != null && alarmDialog.isShowing()){
					alarmDialog.clearInput();
					ToastUtil.show(getActivity(),R.string.input_password_hint);
				}else{
					requestCode = api.sendAlarmPassword(message);
				}
			}
		}
	}

	public void onClearAllRequested() {
		passwordAction = 0;
		showPasswordDialog();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.layout_alarm_log, null);
		alarmLogDb = new AlarmLog(getActivity());
		alarmLogs = alarmLogDb.getAlarmLogs();
		SlideCutListView list = (SlideCutListView ) v.findViewById(R.id.swipe_lv);
		list.setRemoveListener(this, true);
		alarmAdapter = new AlarmLogAdapter(getActivity(), alarmLogs, PhoneInofUtil.getScreenWidth(getActivity()));
		list.setAdapter(alarmAdapter);
		return v;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when the fragment is being shown, not when it is hidden.
		if(!hidden){
			refreshAlarms();
		}
	}

}
