/*
 * Base activity for device screens. It is registered as the command callback only while resumed,
 * and it passes each notice's data to a DeviceController created in onCreate. Every detail's text
 * replaces app.alarmText. On pause it calls sendWatchRoom(0) and then unregisters, so callbacks
 * stop once the screen is no longer in front.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;

import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.smarthome.config.DeviceController;

public abstract class AtyBaseDeviceStatus extends BaseActivity 
		implements DetailCallback{

	protected int deviceId = 0;
	
	@Override
	public void onDetail(int deviceId, int controlStatus, int vc, String detail) {
		// Each detail's text replaces app.alarmText.
		app.alarmText = detail;
	}

	@Override
	public void onNotice(int ctrlStatus, String data) {
		statusHelper.applyCommand(data);
	}
	
	private DeviceController statusHelper;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusHelper = new DeviceController(app);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		api.getHandler().setCommandCallback(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		api.sendWatchRoom(0);
		api.getHandler().setCommandCallback(null);
	}
}
