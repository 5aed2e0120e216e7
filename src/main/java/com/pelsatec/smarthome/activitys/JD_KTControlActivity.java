/*
 * Panel for an air-conditioning appliance received under the intent extra "key". onCreate queries
 * the appliance's state and replaces the intent's copy with the app's matching appliance. While
 * resumed, the activity is the API handler's command callback. onNotice decodes each status reply
 * into the appliance's value, status and mode fields and redraws through updateUi. Clicks send
 * fixed command codes when connected, and the screen changes only when the next status reply
 * arrives.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;
import com.pelsatec.smarthome.sqlite.FloorInfo.Floor;
import com.pelsatec.smarthome.sqlite.RoomInfo.Room;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

public class JD_KTControlActivity extends BaseActivity implements OnClickListener, DetailCallback {

	private Button openButton;
	private ImageButton hotButton;
	private ImageButton coldButton;
	private ImageButton mode1Button;
	private ImageButton mode2Button;
	private TextView tempText;

	private Appliance appliance;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			api.sendApplianceQuery(appliance.getId(), appliance.getRoomId());
		};
	};

	private void bindViews() {
		openButton = (Button) findViewById(R.id.btn_kt_open);
		coldButton = (ImageButton) findViewById(R.id.btn_kt_cold);
		hotButton = (ImageButton) findViewById(R.id.btn_kt_hot);
		mode1Button = (ImageButton) findViewById(R.id.btn_kt_mode_1);
		mode2Button = (ImageButton) findViewById(R.id.btn_kt_mode_2);
		tempText = (TextView) findViewById(R.id.txt_kt_wd);
	}

	/**
	 * Walks every floor's rooms for an appliance with the same id and adopts that instance,
	 * stopping at the first match. The intent's copy is kept if none matches.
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

	/**
	 * A value of 1 means on. In that case the temperature shown comes from mode, and status picks
	 * which of four mode buttons is highlighted: 0 is the second mode, 1 heat, 2 cool, 3 the first
	 * mode. A status outside 0 to 3 leaves the mode images as they were. Any other value shows the
	 * off look with "00℃".
	 */
	private void updateUi() {
		if (appliance.getValue() == 1) {
			openButton.setBackgroundResource(R.drawable.open_press);
			tempText.setText(appliance.getMode() + "℃");
			switch (appliance.getStatus()) {
			case 0:
				mode2Button.setImageResource(R.drawable.moshi_more_press);
				hotButton.setImageResource(R.drawable.jd_kt_hot);
				coldButton.setImageResource(R.drawable.jd_kt_cold);
				mode1Button.setImageResource(R.drawable.jd_kt_mode_1);
				break;
			case 1:
				hotButton.setImageResource(R.drawable.moshi_hotting_press);
				coldButton.setImageResource(R.drawable.jd_kt_cold);
				mode1Button.setImageResource(R.drawable.jd_kt_mode_1);
				mode2Button.setImageResource(R.drawable.jd_kt_mode_1);
				break;
			case 2:
				coldButton.setImageResource(R.drawable.moshi_cooling_press);
				hotButton.setImageResource(R.drawable.jd_kt_hot);
				mode1Button.setImageResource(R.drawable.jd_kt_mode_1);
				mode2Button.setImageResource(R.drawable.jd_kt_mode_1);
				break;
			case 3:
				mode1Button.setImageResource(R.drawable.moshi_more_press);
				hotButton.setImageResource(R.drawable.jd_kt_hot);
				coldButton.setImageResource(R.drawable.jd_kt_cold);
				mode2Button.setImageResource(R.drawable.jd_kt_mode_1);
				break;
			}
		} else {
			openButton.setBackgroundResource(R.drawable.jd_power);
			mode2Button.setImageResource(R.drawable.jd_kt_mode_1);
			hotButton.setImageResource(R.drawable.jd_kt_hot);
			coldButton.setImageResource(R.drawable.jd_kt_cold);
			mode1Button.setImageResource(R.drawable.jd_kt_mode_1);
			tempText.setText("00℃");
		}

	}

	@Override
	public void onClick(View v) {
		if (!api.isConnected()) {
			ToastUtil.show(JD_KTControlActivity.this, R.string.conntion_fail);
			return;
		}
		// Codes 0–6 go to sendApplianceCommand as-is. Unlisted views return without sending.
		int command = 0;
		switch (v.getId()) {
		case R.id.btn_kt_open:
			command = 0;
			break;
		case R.id.btn_kt_add:
			command = 1;
			break;
		case R.id.btn_kt_reduce:
			command = 2;
			break;
		case R.id.btn_kt_hot:
			command = 3;
			break;
		case R.id.btn_kt_cold:
			command = 4;
			break;
		case R.id.btn_kt_mode_1:
			command = 5;
			break;
		case R.id.btn_kt_mode_2:
			command = 6;
			break;
		default:
			return;
		}
		// Sending does not redraw anything; the display follows the next status reply through
		// onNotice.
		api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), command);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_kt);
		appliance = (Appliance) this.getIntent().getExtras().get("key");
		api.sendApplianceQuery(appliance.getId(), appliance.getRoomId());
		bindViews();
		findAppliance();

	}

	@Override
	public void onNotice(int id, String note) {
		// Dot-separated hex fields: field 0 is the device id and field 2 the status word. Anything
		// with fewer than three fields is ignored.
		String value[] = note.split("\\.");
		if (value.length <= 2)
			return;
		int deviceId = Integer.parseInt(value[0], 16);
		int status = Integer.parseInt(value[2], 16);
		if (appliance.getId() == deviceId) {
			// Bit 15 is power, bits 12 and 13 are the mode index and the low byte is the
			// temperature. Example: status 9018 gives on, mode 1 (heat) and 24℃.
			appliance.setValue(status >> 15);
			appliance.setStatus((status >> 12) & 0x0003);
			appliance.setMode(status & 0x00FF);
			updateUi();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the callback on pause so status replies stop redrawing this screen; onResume
		// restores it.
		api.getHandler().setCommandCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		api.getHandler().setCommandCallback(this);
	}

	@Override
	public void onDetail(int gateway, int obj, int errCode, String detail) {
		// Detail text is only stored in app.alarmText; nothing here displays it.
		app.alarmText = detail;
	}
}
