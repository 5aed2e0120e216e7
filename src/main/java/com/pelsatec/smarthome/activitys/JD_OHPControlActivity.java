/*
 * Single-action panel: btn_ohp sends command 0 for the appliance from the intent extra "key",
 * using its id and room id, and btn_ohp_back closes the screen.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;

public class JD_OHPControlActivity extends BaseActivity implements OnClickListener {

	private Appliance appliance;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ohp_back:
			this.finish();
			break;
		case R.id.btn_ohp:
			api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), 0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ohp);
		// app is taken from the Application object here, before the appliance is read from the
		// intent.
		app = (SmartHomeApp) this.getApplication();
		appliance = (Appliance) this.getIntent().getExtras().get("key");
	}
}
