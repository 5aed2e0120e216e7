/*
 * Generic appliance panel. When the API is connected, the power button and six numbered buttons
 * send codes 0 to 6 for the appliance from the intent extra "key", using its id and room id. Other
 * views send nothing, and offline clicks only show a toast.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;
import com.pelsatec.smarthome.util.ToastUtil;

/**
 * 家电其他控制面板
 */
public class JD_OtherControlActivity extends BaseActivity implements OnClickListener {

	private Appliance appliance;

	@Override
	public void onClick(View v) {
		if (!api.isConnected()) {
			ToastUtil.show(JD_OtherControlActivity.this, R.string.conntion_fail);
			return;
		}
		int command = 0;
		switch (v.getId()) {
		case R.id.btn_other_power:
			command = 0;
			break;
		case R.id.btn_other_1:
			command = 1;
			break;
		case R.id.btn_other_2:
			command = 2;
			break;
		case R.id.btn_other_3:
			command = 3;
			break;
		case R.id.btn_other_4:
			command = 4;
			break;
		case R.id.btn_other_5:
			command = 5;
			break;
		case R.id.btn_other_6:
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
		setContentView(R.layout.layout_other);
		// appliance must be set here, because onClick dereferences it on every click that sends a
		// command.
		appliance = (Appliance) this.getIntent().getExtras().get("key");
	}
}
