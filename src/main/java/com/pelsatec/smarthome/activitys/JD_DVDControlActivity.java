/*
 * Control panel for a disc-player appliance received under the intent extra "key". When the API is
 * connected, a click turns the view id into a command code and sends it with the appliance's id
 * and room id. Touching the five menu views switches the shared menu background between pressed
 * and resting images.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;
import com.pelsatec.smarthome.util.ToastUtil;

public class JD_DVDControlActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	private ApplianceInfo.Appliance appliance;

	private RelativeLayout menuLayout;

	/**
	 * Each direction and the center have their own pressed image, and 0 selects the resting image.
	 * Other ids change nothing.
	 */
	private void updateMenuBackground(int id) {
		switch (id) {
		case R.id.menu_top:
			menuLayout.setBackgroundResource(R.drawable.volume_add_press);
			break;
		case R.id.menu_center:
			menuLayout.setBackgroundResource(R.drawable.playplay_bg_press);
			break;
		case R.id.menu_bottom:
			menuLayout.setBackgroundResource(R.drawable.volume_minus_press);
			break;
		case R.id.menu_left:
			menuLayout.setBackgroundResource(R.drawable.thelast_press);
			break;
		case R.id.menu_right:
			menuLayout.setBackgroundResource(R.drawable.next_press);
			break;
		case 0:
			menuLayout.setBackgroundResource(R.drawable.playplay_bg);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (!api.isConnected()) {
			ToastUtil.show(JD_DVDControlActivity.this, R.string.conntion_fail);
			return;
		}
		// Codes reach sendApplianceCommand unchanged and do not follow screen position: menu_left
		// sends 7, while btn_dvd_track sends 4. Unlisted views return before anything is sent.
		int command = 0;
		switch (v.getId()) {
		case R.id.btn_dvd_power:
			command = 0;
			break;
		case R.id.btn_dvd_mute:
			command = 1;
			break;
		case R.id.btn_dvd_pause:
			command = 6;
			break;
		case R.id.menu_top:
			command = 2;
			break;
		case R.id.menu_bottom:
			command = 3;
			break;
		case R.id.menu_left:
			command = 7;
			break;
		case R.id.menu_right:
			command = 8;
			break;
		case R.id.menu_center:
			command = 5;
			break;
		case R.id.btn_dvd_track:
			command = 4;
			break;
		case R.id.btn_dvd_previous:
			command = 10;
			break;
		case R.id.btn_dvd_next:
			command = 11;
			break;
		case R.id.btn_dvd_cang:
			command = 9;
			break;
		default:
			return;
		}
		api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), command);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dvd);
		appliance = (ApplianceInfo.Appliance) getIntent().getExtras().get("key");
		// Only the center view is cast to Button. The others just need a touch listener, so plain
		// View is enough for them.
		Button centerButton = (Button) findViewById(R.id.menu_center);
		findViewById(R.id.menu_bottom).setOnTouchListener(this);
		centerButton.setOnTouchListener(this);
		findViewById(R.id.menu_left).setOnTouchListener(this);
		findViewById(R.id.menu_right).setOnTouchListener(this);
		findViewById(R.id.menu_top).setOnTouchListener(this);
		menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			updateMenuBackground(id);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			updateMenuBackground(0);
		}
		// Returning false keeps the event unconsumed, so the click handler still runs after the
		// background changes.
		return false;
	}

}
