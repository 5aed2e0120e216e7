/*
 * Drives a fan control screen. onCreate takes the appliance from the launching intent's "key"
 * extra, and every other method relies on it. onResume registers the activity as command callback
 * and queries the appliance. Each state notice is decoded in onNotice into a power flag, a mode
 * and a gear, which setPowerState, highlightMode and showGear draw. Clicks become numeric command
 * codes sent through sendApplianceCommand; the power and gear codes depend on the last decoded
 * state held in appliance and gear.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;

/**
 * Control screen for one fan appliance. State arrives as notices through onNotice, and every
 * button sends a numeric command code through sendApplianceCommand.
 */
public class AtyMideaFan extends BaseActivity implements View.OnClickListener,DetailCallback{

	private ImageView showModeView;
	
	private TextView gearText;
	
	private TextView powerButton;
	
	private ImageButton normalModeButton;
	
	private ImageButton sleepModeButton;
	
	private ImageButton muteModeButton;
	
	private ImageButton naturalModeButton;
	
	private ImageButton comfortableModeButton;
	
	private ApplianceInfo.Appliance appliance;
	
	/**
	 * Last gear reported by the device, or changed locally by the gear buttons; 0 is the automatic
	 * setting, and onNotice overwrites it with the low byte of each state word.
	 */
	private int gear = 0;
	
	private void setPowerState(int value){
		// Value 0 shows the off drawable; any other value, including values above 1, shows the
		// pressed one.
		int back = value == 0 ? R.drawable.jd_power:R.drawable.open_press;
		powerButton.setBackgroundResource(back);
	}
	
	/**
	 * Resets all five mode buttons to their unpressed images first, so only the button for m ends
	 * up pressed; an m outside 0 to 4 leaves every button unpressed and the large mode image
	 * unchanged.
	 */
	private void highlightMode(int m){
		
		comfortableModeButton.setImageResource(R.drawable.d_midea_aty_midea_fan_ib_mode_comfortable);
		normalModeButton.setImageResource(R.drawable.d_midea_aty_midea_fan_iv_show_mode);
		sleepModeButton.setImageResource(R.drawable.d_midea_aty_midea_fan_ib_mode_sleep);
		muteModeButton.setImageResource(R.drawable.d_midea_aty_midea_fan_iv_show_mute);
		naturalModeButton.setImageResource(R.drawable.d_midea_aty_midea_fan_ib_mode_natural);
		
		switch(m){
		case 0:
			showModeView.setImageResource(R.drawable.aty_midea_fan_iv_show_mode_normal);
			normalModeButton.setImageResource(R.drawable.aty_midea_fan_ib_show_mode_normal_press);
			break;
		case 1:
			showModeView.setImageResource(R.drawable.aty_midea_fan_iv_show_mode_natural);
			naturalModeButton.setImageResource(R.drawable.aty_midea_fan_ib_show_mode_natural_press);
			break;
		case 2:
			showModeView.setImageResource(R.drawable.aty_midea_fan_iv_show_mode_sleep);
			sleepModeButton.setImageResource(R.drawable.aty_midea_fan_ib_show_mode_sleep_press);
			break;
		case 3:
			showModeView.setImageResource(R.drawable.aty_midea_fan_iv_show_mode_comfortable);
			comfortableModeButton.setImageResource(R.drawable.aty_midea_fan_ib_show_mode_comfortable_press);
			break;
		case 4:
			showModeView.setImageResource(R.drawable.aty_midea_fan_iv_show_mode_mute);
			muteModeButton.setImageResource(R.drawable.aty_midea_fan_ib_show_mode_mute_press);
			break;
		}
	}
	
	private void showGear(int g){
		
		// Gear 0 is shown as the automatic label and any other gear as its number, so gear 3 shows
		// as 档位：3.
		String gs = g == 0 ? "自动":g+"";
		
		gearText.setText("档位："+gs);
	}

	@Override
	public void onDetail(int id, int apId, int condition, String note) {
		
	}
	
	@Override
	public void onMode(int mode) {
		super.onMode(mode);
		
		// Mode 1 is the value the base class reports as connected, so the screen is refreshed with
		// a new query after the connection comes up.
		if(mode == 1){
			api.sendApplianceQuery(appliance.getId(),appliance.getRoomId());
		}
	}
	
	@Override
	public void onNotice(int id, String note) {
		// dot-separated hex fields: appliance id first, state word third
		String[] tempArray = note.split("\\.");
		
		// Notices with fewer than three dot-separated fields are ignored; fields are parsed as
		// hex, so a field that is not hex throws NumberFormatException.
		if(tempArray.length>2){
			int apId = Integer.parseInt(tempArray[0],16);
			int condition = Integer.parseInt(tempArray[2],16);
			
			// Notices for other appliances are dropped. Example: state word 9003 gives power
			// 0x9003>>15 = 1 (on), mode (0x9003>>12)&7 = 1 (natural) and gear 0x9003&0xff = 3.
			if(appliance.getId()==apId){
				appliance.setValue(condition>>15);
				gear = (condition&0xff);
				
				int mode = ((condition>>12)&0x7);
				
				setPowerState(appliance.getValue());
				
				highlightMode(mode);
				
				showGear(gear);
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		int msg = 0;
		
		switch(v.getId()){
		case R.id.aty_midea_fan_btn_back:
			super.finish();
			return;
		case R.id.aty_midea_fan_btn_power:
			// Sends the current power value as the code: 1 while on, 0 while off.
			msg = appliance.getValue() != 0? 1:0;
			break;
		case R.id.aty_midea_fan_ib_mode_normal:
			msg = 2;
			break;
		case R.id.aty_midea_fan_ib_mode_natural:
			msg = 3;
			break;
		case R.id.aty_midea_fan_ib_mode_sleep:
			msg = 4;
			break;
		case R.id.aty_midea_fan_ib_mode_comfortable:
			msg = 5;
			break;
		case R.id.aty_midea_fan_ib_mode_mute:
			msg = 6;
			break;
		case R.id.aty_midea_fan_btn_angle30:
			msg = 7;
			break;
		case R.id.aty_midea_fan_btn_angle60:
			msg = 8;
			break;
		case R.id.aty_midea_fan_btn_angle90:
			msg = 9;
			break;
		case R.id.aty_midea_fan_btn_angle_stop:
			msg = 10;
			break;
		case R.id.aty_midea_fan_btn_gear_add:
			gear = gear+1;
			// Example: gear 3 becomes 4 and code 15 is sent; once the incremented gear passes 10,
			// code 11 is sent instead.
			msg = gear > 10 ? 11:gear+11;
			break;
		case R.id.aty_midea_fan_btn_gear_reduce:
			// Gear 0 (automatic) is the lowest; there its code 11 is sent again.
			gear = gear > 0 ? gear-1 : 0;
			msg = gear+11;
			break;
		}
		
		// Each click that did not return above sends a command; a view id that matches no case
		// leaves msg at 0.
		api.sendApplianceCommand(appliance.getId(), appliance.getRoomId(), msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_midea_fan);
		
		showModeView = (ImageView) super.findViewById(R.id.aty_midea_fan_iv_show_mode);
		
		gearText = (TextView) super.findViewById(R.id.aty_midea_fan_btn_gear);
		
		powerButton = (Button) super.findViewById(R.id.aty_midea_fan_btn_power);
		
		normalModeButton = (ImageButton) super.findViewById(R.id.aty_midea_fan_ib_mode_normal);
		
		sleepModeButton = (ImageButton) super.findViewById(R.id.aty_midea_fan_ib_mode_sleep);
		
		muteModeButton = (ImageButton) super.findViewById(R.id.aty_midea_fan_ib_mode_mute);
		
		naturalModeButton = (ImageButton) super.findViewById(R.id.aty_midea_fan_ib_mode_natural);
		
		comfortableModeButton = (ImageButton) super.findViewById(R.id.aty_midea_fan_ib_mode_comfortable);
		
		// Reads the appliance passed under the "key" extra; a launch without extras fails here
		// because getExtras returns null.
		appliance = (ApplianceInfo.Appliance) super.getIntent().getExtras().get("key");
		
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
		// Queries on every resume, after the callback is registered, so the resulting notice can
		// be handled here.
		api.sendApplianceQuery(appliance.getId(),appliance.getRoomId());
	}

}
