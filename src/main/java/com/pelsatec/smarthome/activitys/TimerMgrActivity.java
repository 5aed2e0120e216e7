/*
 * Lists the controller's timers. onCreate registers this activity as the timer-state callback,
 * fills the adapter with the cached list, and then queries the controller. Each reply goes through
 * onMessage, which updates the cache through DeviceController and refreshes the adapter.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelsatec.api.callback.MessageEventCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.TimerListAdapter;
import com.pelsatec.smarthome.config.DeviceController;
import com.pelsatec.smarthome.sqlite.TimeManageInfo;

import java.util.List;

public class TimerMgrActivity extends BaseActivity implements View.OnClickListener,
		MessageEventCallback {
	private TimerListAdapter timerAdapter;
	private DeviceController timerController;
	
	private RelativeLayout noDevLayout;

	@Override
	public void onMessage(int messageID, String result) {
		// The controller updates the app's timer cache first, and then the adapter is refilled
		// from that cache.
		timerController.updateTimeManage(messageID, result);
		timerAdapter.setItems(app.getTimeManages());
		if (app.getTimeManages().size() > 0)
			noDevLayout.setVisibility(View.GONE);
	}

	/**
	 * OnClick点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_timer_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_manager);
		timerController = new DeviceController(app);
		// The callback is set before sendTimerStateQuery, so the reply is handled by onMessage.
		api.getHandler().setTimerStateCallback(this);
		List<TimeManageInfo.TimeManage> timeManages = app.getTimeManages();
		ListView list = (ListView) findViewById(R.id.lv_timer_manager);
		
		noDevLayout = (RelativeLayout) findViewById(R.id.layout_no_dev);
		// The empty-state layout is shown here and hidden by onMessage once timers arrive.
		if(timeManages.size()<1){
			noDevLayout.setVisibility(View.VISIBLE);
		}
		
		timerAdapter = new TimerListAdapter(this, timeManages);
		list.setAdapter(timerAdapter);
		api.sendTimerStateQuery();
	}
}
