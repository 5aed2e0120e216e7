/*
 * Lists sensor devices taken from the unassigned devices of the first room on the first floor.
 * While visible it is the command callback and asks the server to watch sensors. Each notice is
 * applied through DeviceController and the same list is handed back to the adapter so the rows
 * redraw.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.smarthome.adapter.DeviceSensorAdapter;
import com.pelsatec.smarthome.config.DeviceController;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.FloorInfo;

import java.util.List;

/** 传感器Fragment */
public class SensorFragment extends BaseFragment implements DetailCallback {

	/** 设备列表 */
	private List<DeviceInfo.Device> devices;
	/** 传感器设备列表 */
	private DeviceSensorAdapter adapter;
	/** 设备控制器 */
	private DeviceController controller;

	@Override
	public void onDetail(int id, int type, int extType, String extra) {}

	@Override
	public void onNotice(int device, String controlCode) {
		controller.applyCommand(controlCode);
		if (adapter != null) {
			adapter.setDevices(devices);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ListView listView = new ListView(getActivity());
		List<FloorInfo.Floor> floors = app.getFloors();
		// With no floors or no rooms, devices stays null and the adapter is built with null.
		if (floors.size() > 0) {
			if (floors.get(0).rooms.size() > 0) {
				devices = floors.get(0).rooms.get(0).unassignedDevices;
			}
		}
		adapter = new DeviceSensorAdapter(getActivity(), devices);
		listView.setAdapter(adapter);
		controller = new DeviceController(app);
		// Registered at creation because onHiddenChanged is not called for the first display;
		// hiding clears it and showing sets it again.
		api.getHandler().setCommandCallback(this);
		api.sendWatchSensors();
		return listView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			api.getHandler().setCommandCallback(this);
			api.sendWatchSensors();
		} else {
			api.getHandler().setCommandCallback(null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The handler drops this fragment's callbacks when the view goes away.
		api.getHandler().removeCallbacks(this);
	}
}
