/*
 * Shows and drives a hood appliance received under the intent extra "key". onCreate sends a status
 * query and replaces the intent's copy with the app's matching appliance. While resumed, the
 * activity is the API handler's command callback. onNotice then decodes each status reply into the
 * power, light, level and timer displays, and records isOpen, isLightOn and level. onClick turns
 * those recorded values into toggle and step commands.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;
import com.pelsatec.smarthome.sqlite.FloorInfo.Floor;
import com.pelsatec.smarthome.sqlite.RoomInfo.Room;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

/**
 * 吸烟机控制面板
 */
public class JD_HoodsControlActivity extends BaseActivity implements OnClickListener, DetailCallback {

	private TextView statusText;
	private TextView timeText;
	private ImageView lightImage;
	private Button openButton;

	private Appliance appliance;

	/**
	 * Last state decoded in onNotice. onClick reads these to pick between paired commands, and
	 * level starts at 3 until the first status reply arrives.
	 */
	private boolean isOpen = false;
	private boolean isLightOn = false;
	private int level = 3;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			api.sendApplianceQuery(appliance.getId(), appliance.getRoomId());
		};
	};

	private void updateTimeText(int value) {
		int minute = value + 1;
		int hour = minute % 60 == 0 ? 1 : 0;
		if (hour % 24 == 0)
			hour = 0;
		StringBuilder time = new StringBuilder();
		if (hour < 10) {
			time.append("0").append(hour);
		} else {
			time.append(hour);
		}
		time.append(":");
		if (minute < 10) {
			time.append("0").append(minute);
		} else {
			time.append(minute);
		}
		timeText.setText(time.toString());
	}

	private void bindViews() {
		openButton = (Button) findViewById(R.id.btn_hoods_open);
		lightImage = (ImageView) findViewById(R.id.btn_hoods_light);
		statusText = (TextView) findViewById(R.id.text_appliance_hoods_dw);
		timeText = (TextView) findViewById(R.id.txt_hoods_time);
	}

	/**
	 * Walks every floor's rooms for an appliance with the same id and swaps in that instance,
	 * stopping at the first match. If nothing matches, the intent's copy stays.
	 */
	private void findAppliance() {
		boolean isFind = false;
		List<Floor> floors = app.getFloors();
		for (Floor floor : floors) {
			List<Room> rooms = floor.rooms;
			for (Room room : rooms) {
				List<Appliance> appliances = room.appliances;
				for (Appliance item : appliances) {
					if (item.getId() == appliance.getId()) {
						appliance = item;
						isFind = true;
						break;
					}
				}
				if (isFind)
					break;
			}
			if (isFind)
				break;
		}

	}

	@Override
	public void onClick(View v) {
		// The back button is exempt from this check, so the screen can still be closed while
		// offline.
		if (!api.isConnected() && v.getId() != R.id.button_appliance_hoods_back) {
			ToastUtil.show(JD_HoodsControlActivity.this, R.string.conntion_fail);
			return;
		}
		int command = 0;
		switch (v.getId()) {
		case R.id.button_appliance_hoods_back:
			this.finish();
			return;
		case R.id.btn_hoods_open:
			// Power and light act as toggles whose code depends on the last reported state: light
			// off sends 3, light on sends 4.
			command = isOpen ? 1 : 0;
			break;
		case R.id.btn_hoods_light:
			command = isLightOn ? 4 : 3;
			break;
		case R.id.btn_hoods_add:
			if (level >= 3)
				return;
			// Level L is sent as code L + 5. From level 2, stepping up sends 8 and stepping down
			// sends 6. At the ends of 1..3 nothing is sent.
			command = level + 1 + 5;
			break;
		case R.id.btn_hoods_reduce:
			if (level <= 1)
				return;
			command = level - 1 + 5;
			break;
		default:
			return;
		}
		api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), command);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hoods);
		appliance = (Appliance) this.getIntent().getExtras().get("key");
		// Asks the appliance for its state. The reply is handled in onNotice while this activity
		// is the registered callback.
		api.sendApplianceQuery(appliance.getId(), appliance.getRoomId());
		bindViews();
		findAppliance();
	}

	@Override
	public void onNotice(int id, String note) {
		// The note is dot-separated hex fields: field 0 is the device id and field 2 the status
		// word. Notes with fewer than three fields are ignored.
		String value[] = note.split("\\.");
		if (value.length <= 2)
			return;
		int deviceId = Integer.parseInt(value[0], 16);
		int status = Integer.parseInt(value[2], 16);
		if (appliance.getId() == deviceId) {
			// Status layout: bit 15 is power, bit 13 is light, bits 8 to 11 are the timer field
			// and the low byte is the level minus one. Example: status A102 gives power on, light
			// on, timer field 1 and level 3.
			isOpen = (status >> 15) == 1;
			if (isOpen) {
				openButton.setBackgroundResource(R.drawable.open_press);
			} else {
				openButton.setBackgroundResource(R.drawable.jd_power);
			}

			isLightOn = ((status >> 13) & 1) == 1;
			if (isLightOn) {
				lightImage.setImageResource(R.drawable.ic_appliance_hoods_light_open);
			} else {
				lightImage.setImageResource(R.drawable.ic_appliance_hoods_light_close);
			}

			level = (status & 0x00FF) + 1;
			statusText.setText(level + getString(R.string.appliance_hoods_dw));
			updateTimeText((status >> 8) & 0x000F);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the callback on pause so replies stop updating this screen; onResume registers it
		// again.
		api.getHandler().setCommandCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		api.getHandler().setCommandCallback(this);
	}

	@Override
	public void onDetail(int gateway, int obj, int errCode, String detail) {
		// Detail messages are only stored in app.alarmText; nothing on this screen shows them.
		app.alarmText = detail;
	}
}
