/*
 * Drives an air purifier control screen in the same pattern as the fan screen. The appliance comes
 * from the intent's "key" extra, a state query is sent once in onCreate, and onResume and onPause
 * add and remove the activity as command callback. onNotice splits each state word into a power
 * flag, a main mode, a four-bit choice among five option buttons and a low byte kept as
 * mode5State, then redraws each button group. onClick maps each button to a command code; the
 * power and mode5 codes depend on the last decoded state.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;

public class AtyMideaPurifier extends BaseActivity implements View.OnClickListener,DetailCallback {

	private ImageView showModeView;
	
	private Button powerButton;
	
	private ImageButton mode5Button;
	
	private ImageButton autoModeButton;
	
	private ImageButton manualModeButton;
	
	private ImageButton sleepModeButton;
	
	private ImageButton mode1Button;
	
	private ImageButton mode2Button;
	
	private ImageButton mode3Button;
	
	private ImageButton mode4Button;
	
	private ImageButton muteButton;
	
	private ApplianceInfo.Appliance appliance;
	
	/**
	 * Low byte of the last state word; 0 means the mode5 toggle is off and any other value on,
	 * which decides both its image and the code its button sends.
	 */
	private int mode5State = 0;
	
	/**
	 * Resets the three main mode buttons, then presses the one for m (0 auto, 1 manual, 2 sleep);
	 * other values leave none pressed and the large image unchanged.
	 */
	private void highlightMode(int m){
		
		autoModeButton.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode_auto);
		manualModeButton.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode_manual);
		sleepModeButton.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode_sleep);
		
		switch(m){
		case 0:
			showModeView.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode_auto);
			autoModeButton.setImageResource(R.drawable.aty_midea_purifier_ib_mode_auto_press);
			break;
		case 1:
			showModeView.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode_manual);
			manualModeButton.setImageResource(R.drawable.aty_midea_purifier_ib_mode_manual_press);
			break;
		case 2:
			showModeView.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode_sleep);
			sleepModeButton.setImageResource(R.drawable.aty_midea_purifier_ib_mode_sleep_press);
			break;
		}
	}

	private void updatePowerButton(){
		// Only value 1 shows the pressed image, so a value above 1 shows the off image here.
		int back = appliance.getValue() == 1 ? R.drawable.open_press:R.drawable.jd_power;
		powerButton.setBackgroundResource(back);
	}
	
	private void updateMode5Button(int m5){
		int back = m5 == 0 ? R.drawable.d_midea_aty_midea_purifier_ib_mode5 : R.drawable.aty_midea_purifier_ib_show_mode5_press;
		mode5Button.setImageResource(back);
	}
	
	/**
	 * m4 selects the pressed option as 0 mode2, 1 mode3, 2 mode4, 3 mode1, 4 mute; this order
	 * differs from the button numbering but matches the click codes 5 to 9, so m4 equals the
	 * button's code minus 5.
	 */
	private void updateModeButtons(int m4){
		mode2Button.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode2);
		mode3Button.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode3);
		mode4Button.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode4);
		mode1Button.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode1);
		muteButton.setImageResource(R.drawable.d_midea_aty_midea_purifier_ib_mode_mute);
		
		switch(m4){
		case 0:
			mode2Button.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode2_press);
			break;
		case 1:
			mode3Button.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode3_press);
			break;
		case 2:
			mode4Button.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode4_press);
			break;
		case 3:
			mode1Button.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode1_press);
			break;
		case 4:
			muteButton.setImageResource(R.drawable.aty_midea_purifier_ib_show_mode_mute_press);
			break;
		}
	}

	@Override
	public void onDetail(int id, int apId, int condition, String note) {
		
	}
	
	@Override
	public void onMode(int mode) {
		super.onMode(mode);
		
		if(mode == 1){
			api.sendApplianceQuery(appliance.getId(),appliance.getRoomId());
		}
	}
	
	@Override
	public void onNotice(int id, String note) {
		// dot-separated hex fields: appliance id first, state word third
		String[] tempArray = note.split("\\.");
		
		// Notices with fewer than three dot-separated fields are ignored; a field that is not hex
		// throws NumberFormatException.
		if(tempArray.length>2){
			
			int apId = Integer.parseInt(tempArray[0],16);
			int condition = Integer.parseInt(tempArray[2],16);

			// Example: state word A205 gives power 0xA205>>15 = 1, mode (0xA205>>12)&7 = 2
			// (sleep), option (0xA205>>8)&0xf = 2 (mode4 pressed) and mode5State 0xA205&0xff = 5
			// (toggle shown on).
			if(appliance.getId()==apId){
				appliance.setValue(condition>>15);
				
				updatePowerButton();
				int mode = ((condition>>12)&0x7);
				highlightMode(mode);
				
				mode5State = condition&0xff;
				updateMode5Button(mode5State);
				updateModeButtons((condition>>8)&0xf);
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		int msg = 0;
		
		switch(v.getId()){
		case R.id.aty_midea_purifier_btn_back:
			super.finish();
			return;
		case R.id.aty_midea_purifier_btn_power:
			// Sends the current power value as the code: 1 while on, 0 while off.
			msg = appliance.getValue() != 0? 1:0;
			break;
		case R.id.aty_midea_purifier_ib_mode_auto:
			msg = 2;
			break;
		case R.id.aty_midea_purifier_ib_mode_manual:
			msg = 3;
			break;
		case R.id.aty_midea_purifier_ib_mode_sleep:
			msg = 4;
			break;
		case R.id.aty_midea_purifier_ib_mode1:
			msg = 8;
			break;
		case R.id.aty_midea_purifier_ib_mode2:
			msg = 5;
			break;
		case R.id.aty_midea_purifier_ib_mode3:
			msg = 6;
			break;
		case R.id.aty_midea_purifier_ib_mode4:
			msg = 7;
			break;
		case R.id.aty_midea_purifier_ib_mode_mute:
			msg = 9;
			break;
		case R.id.aty_midea_purifier_ib_mode5:
			// Code 10 when the toggle is off, 11 when it is on.
			msg = mode5State == 0 ? 10:11;
			break;
		}
		
		api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_midea_purifier);
		showModeView = (ImageView) super.findViewById(R.id.aty_midea_purifier_ib_show_mode);
		powerButton = (Button) super.findViewById(R.id.aty_midea_purifier_btn_power);
		mode5Button = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode5);
		autoModeButton = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode_auto);
		manualModeButton = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode_manual);
		sleepModeButton = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode_sleep);
		mode1Button = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode1);
		mode2Button = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode2);
		mode3Button = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode3);
		mode4Button = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode4);
		muteButton = (ImageButton) super.findViewById(R.id.aty_midea_purifier_ib_mode_mute);
		// Reads the appliance passed under the "key" extra; a launch without extras fails here
		// because getExtras returns null.
		appliance = (ApplianceInfo.Appliance) super.getIntent().getExtras().get("key");
		
		// The state query is sent only here, once per creation; onResume registers the callback
		// but does not query again.
		api.sendApplianceQuery(appliance.getId(),appliance.getRoomId());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the command callback so notices stop reaching this screen while it is paused.
		api.getHandler().setCommandCallback(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		api.getHandler().setCommandCallback(this);
	}
}
