/*
 * Remote-control panel for one appliance received under the intent extra "key". When the API is
 * connected, each button click maps the view to a numeric command and sends it with the
 * appliance's id and room id. The five direction and center views also take touch events. A press
 * swaps the shared menu background to that direction's pressed image, and a release restores the
 * plain one.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;
import com.pelsatec.smarthome.util.ToastUtil;

public class JD_BMControlActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	private ApplianceInfo.Appliance appliance;
	private String applianceKey = "";

	private RelativeLayout menuLayout;

	/**
	 * An id of 0 means the resting state and restores the unpressed image. Ids not listed leave
	 * the background as it is.
	 */
	private void updateMenuBackground(int id) {
		switch (id) {
		case R.id.menu_top:
			menuLayout.setBackgroundResource(R.drawable.row_up_press);
			break;
		case R.id.menu_center:
			menuLayout.setBackgroundResource(R.drawable.row_all_press);
			break;
		case R.id.menu_bottom:
			menuLayout.setBackgroundResource(R.drawable.row_down_press);
			break;
		case R.id.menu_left:
			menuLayout.setBackgroundResource(R.drawable.row_lift_press);
			break;
		case R.id.menu_right:
			menuLayout.setBackgroundResource(R.drawable.row_right_press);
			break;
		case 0:
			menuLayout.setBackgroundResource(R.drawable.row_all);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// An offline click only shows a toast, and nothing is queued for later.
		if (!api.isConnected()) {
			ToastUtil.show(this, R.string.conntion_fail);
			return;
		}
		// These codes go to sendApplianceCommand unchanged, so renumbering one changes what the
		// appliance receives. Unlisted views send nothing.
		int command = 0;
		switch (v.getId()) {
		case R.id.btn_bm_power:
			command = 0;
			break;
		case R.id.btn_bm_mute:
			command = 1;
			break;
		case R.id.btn_bm_add:
			command = 7;
			break;
		case R.id.btn_bm_reduce:
			command = 8;
			break;
		case R.id.btn_bm_previous:
			command = 9;
			break;
		case R.id.btn_bm_next:
			command = 10;
			break;
		case R.id.btn_bm_fm:
			command = 11;
			break;
		case R.id.btn_bm_music:
			command = 12;
			break;
		case R.id.btn_bm_home:
			command = 13;
			break;
		case R.id.btn_bm_back:
			command = 14;
			break;
		case R.id.menu_top:
			command = 2;
			break;
		case R.id.menu_bottom:
			command = 3;
			break;
		case R.id.menu_left:
			command = 4;
			break;
		case R.id.menu_right:
			command = 5;
			break;
		case R.id.menu_center:
			command = 6;
			break;
		default:
			return;
		}
		api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), command);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bm);
		Bundle bundle = this.getIntent().getExtras();
		appliance = (ApplianceInfo.Appliance) bundle.get("key");
		// Hex forms of the id and room id joined by dots: id 26 and room 3 give "1a.3.".
		applianceKey = Integer.toHexString(appliance.getId()) + "." + Integer.toHexString(appliance.getRoomId()) + ".";
		findViewById(R.id.menu_left).setOnTouchListener(this);
		findViewById(R.id.menu_right).setOnTouchListener(this);
		findViewById(R.id.menu_top).setOnTouchListener(this);
		findViewById(R.id.menu_bottom).setOnTouchListener(this);
		findViewById(R.id.menu_center).setOnTouchListener(this);
		menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);
		// Sets the resting image before any touch happens.
		updateMenuBackground(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			updateMenuBackground(id);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			updateMenuBackground(0);
		}
		// Returning false leaves the event unconsumed, so the same view's click still fires and
		// sends its command.
		return false;
	}
}
