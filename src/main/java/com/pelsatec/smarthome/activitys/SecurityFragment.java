/*
 * Shows the security modes in a grid and guards arming with a password check. Tapping item 0 opens
 * a password dialog. The entered password is sent and its request id kept, and the host activity
 * later passes the result to onPasswordVerified. That method sends the mode of item 0 only for a
 * matching id with result 1. Other items send their mode at once. While visible the fragment is
 * the zone callback: onTriple updates the controller, redraws the grid and plays a sound when the
 * reported state changes. The callback is cleared when the fragment is hidden or its view is
 * destroyed.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelsatec.api.callback.TripleCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.SecurityAlarmGridAdapter;
import com.pelsatec.smarthome.config.DeviceController;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.PasswordDialog;

import java.util.List;

/** 安防 */
public class SecurityFragment extends BaseFragment implements TripleCallback, PasswordDialog.PasswordListener {

	/** 设备控制器 */
	private DeviceController controller;
	/** 安防设备列表 */
	private List<SecurityAlarmModelInfo.SecurityAlarm> alarms;
	/** 安防设备 */
	private GridView gridView;
	/** 安防adapter */
	private SecurityAlarmGridAdapter alarmAdapter;
	/**
	 * Id from the last sendAlarmPassword call; results for any other id are ignored.
	 */
	private int pendingRequestId = 0;
	/**
	 * Seeded from the value returned by sendSecurityModeQuery and compared with each state
	 * reported to onTriple.
	 */
	private int lastState = 0;// 安防状态
	private PasswordDialog dialog;

	/**
	 * 显示密码验证对话框
	 */
	private void showSafeDialog() {
		// Any earlier dialog is dismissed before the reference is replaced, so the dismiss in
		// onPasswordVerified reaches the one on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new PasswordDialog(R.string.dialog_title_system_safe, getResources().getString(R.string.dialog_content), getActivity(), this, true, true);
		dialog.show();
		// Records when the dialog was shown in the app-wide activity timestamp.
		app.lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * 刷新UI
	 */
	public void refresh() {
		alarmAdapter.setItems(app.getSecurityAlarms());
	}

	/**
	 * 处理密码验证结果
	 * 
	 * @param requestId
	 *            请求Id
	 * @param result
	 *            验证结果
	 */
	public void onPasswordVerified(final int requestId, final int result) {
		if (requestId == pendingRequestId) {
			// Result 1 arms and closes the dialog; any other result leaves the dialog open and
			// shows a password-error toast.
			if (result == 1) {
				// Sends the mode of the first entry, the item at grid position 0 that opened the
				// dialog.
				api.sendSecurityMode(alarms.get(0).getId(), alarms.get(0).getRoomId());
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				ToastUtil.show(getActivity(), R.string.password_error);
			}
		}
	}

	@Override
	public void onTriple(int state, int alarmId, int roomId) {
		controller.setAlarmStatus(alarmId, roomId);
		alarmAdapter.notifyDataSetChanged();
		// Sound plays only on a change, for example lastState 0 and state 1; a repeated 1 stays
		// silent. It also stays silent if the first alarm's extra is 2, though lastState still
		// updates.
		if (lastState != state) {
			if(app.getSecurityAlarms().get(0).getExtra() != 2){
				app.playSound(R.raw.shefang);
			}
			lastState = state;
		}
	}

	@Override
	public void onPasswordInput(String password, boolean confirmed, int which, PasswordDialog dialog) {
		// Input with confirmed false is ignored.
		if (confirmed) {
			// An empty password on a showing dialog only clears the field; otherwise the password
			// is sent and its request id becomes the one onPasswordVerified accepts.
			if ("".equals(password) && dialog != null && dialog.isShowing()) {
				dialog.clearInput();
			} else {
				if (api.isConnected()) {
					pendingRequestId = api.sendAlarmPassword(password);
				} else {
					ToastUtil.show(getActivity(), R.string.conntion_fail);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gridview, null);
		controller = new DeviceController(app);
		// alarms and the adapter share the same app list, so grid positions index alarms directly.
		alarms = app.getSecurityAlarms();
		gridView = (GridView) view.findViewById(R.id.gv_gridview);
		alarmAdapter = new SecurityAlarmGridAdapter(getActivity(), alarms);
		gridView.setAdapter(alarmAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (api.isConnected()) {
					if (position == 0) {// 布防
						showSafeDialog();
					} else {// 其他控制
						api.sendSecurityMode(alarms.get(position).getId(), alarms.get(position).getRoomId());
					}
				} else {
					ToastUtil.show(getActivity(), R.string.conntion_fail);
				}
			}
		});
		// Registered at creation as well, because onHiddenChanged is not called for the first
		// display.
		api.getHandler().setZoneCallback(this);
		lastState = api.sendSecurityModeQuery();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		api.getHandler().setZoneCallback(null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			api.getHandler().setZoneCallback(this);
			lastState = api.sendSecurityModeQuery();
		} else {
			// Cleared while hidden so zone events no longer reach this fragment.
			api.getHandler().setZoneCallback(null);
		}
	}
}
