/*
 * Builds control rows for a mixed list of Device and Appliance objects and sends commands through
 * the ConnectionManager taken from getInstance in the constructor. For each device row, getView
 * picks controls by type: types 33 and 34 show the three curtain keys, 21 and 22 show the level
 * slider and power key, and any other type shows only the power key. Each key click first checks
 * isConnected and shows a toast when it is false. The power key and the slider also write the new
 * state into the Device object itself. Appliance rows show only their name.
 */
package com.pelsatec.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;
import com.pelsatec.smarthome.sqlite.DeviceInfo.Device;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

public class DevControlAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds Device and Appliance entries; any entry that is not a Device is cast to Appliance in
	 * getView, so an entry of another type throws ClassCastException.
	 */
	private List<Object> items;
	private ConnectionManager controller;
	
	public DevControlAdapter(Context context, List<Object> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		this.controller = ConnectionManager.getInstance();
	}
	
	public void setItems(List<Object> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DevControlViewHolder holder;
		if (convertView != null) {
			holder = (DevControlViewHolder) convertView.getTag();
		} else {
			holder = new DevControlViewHolder();
			convertView = inflater.inflate(R.layout.dev_control_adapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_dev_name);
			holder.lightLayout = (LinearLayout)convertView.findViewById(R.id.layout_light);
			holder.lightSeekBar = (SeekBar) convertView.findViewById(R.id.seekbar_light);
			holder.curtainStopButton = (ImageButton) convertView.findViewById(R.id.btn_curtain_stop);
			holder.curtainCloseButton = (ImageButton) convertView.findViewById(R.id.btn_curtain_close);
			holder.curtainOpenButton = (ImageButton) convertView.findViewById(R.id.btn_curtain_open);
			holder.powerButton = (ImageButton) convertView.findViewById(R.id.btn_dev_control);
			// The background is set only when the row is first inflated; recycled rows keep it.
			convertView.setBackgroundResource(R.drawable.menu_list_bg);
			convertView.setTag(holder);
		}
		
		// Every branch below sets the visibility of each control, since a recycled row may still
		// show the controls of the item it held before.
		if (items.get(position) instanceof Device) {
			final Device device = (Device) items.get(position);
			holder.nameView.setText(device.getName());
			if (device.getType() == 33 || device.getType() == 34) {
				holder.lightLayout.setVisibility(View.INVISIBLE);
				holder.curtainStopButton.setVisibility(View.VISIBLE);
				holder.curtainOpenButton.setVisibility(View.VISIBLE);
				holder.curtainCloseButton.setVisibility(View.VISIBLE);
				holder.powerButton.setVisibility(View.GONE);
				// Curtain state 0 picks one pair of images for the open and close keys; every
				// other state picks the opposite pair.
				if (device.getState() == 0) {
					holder.curtainOpenButton.setImageResource(R.drawable.button_curtain_open_no);
					holder.curtainCloseButton.setImageResource(R.drawable.btn_curtain_close);
				} else {
					holder.curtainOpenButton.setImageResource(R.drawable.btn_curtain_open);
					holder.curtainCloseButton.setImageResource(R.drawable.button_curtain_close_no);
				}
			} else if (device.getType() == 21 || device.getType() == 22) {
				holder.lightLayout.setVisibility(View.VISIBLE);
				holder.curtainStopButton.setVisibility(View.GONE);
				// The stored state doubles as the slider position, so state 40 sets progress 40.
				holder.lightSeekBar.setProgress(device.getState());
				holder.curtainStopButton.setVisibility(View.GONE);
				holder.curtainOpenButton.setVisibility(View.GONE);
				holder.curtainCloseButton.setVisibility(View.GONE);
				holder.powerButton.setVisibility(View.VISIBLE);
			} else {
				holder.lightLayout.setVisibility(View.INVISIBLE);
				holder.curtainStopButton.setVisibility(View.GONE);
				holder.curtainStopButton.setVisibility(View.GONE);
				holder.curtainOpenButton.setVisibility(View.GONE);
				holder.curtainCloseButton.setVisibility(View.GONE);
				holder.powerButton.setVisibility(View.VISIBLE);
			}
			// For every device type, a state above zero shows the open image on the power key, and
			// zero or less shows the closed one.
			if (device.getState() > 0)
				holder.powerButton.setImageResource(R.drawable.button_open);
			else
				holder.powerButton.setImageResource(R.drawable.button_close);
			// Listeners are set again on each call, so a recycled row acts on the device now bound
			// to it rather than the one it showed before.
			holder.powerButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (controller.isConnected()) {
						// The toggle is based on the local state: above zero, it stores 0 and
						// sends switch off; otherwise it stores 1 and sends switch on, or switch
						// on full for types 21 and 22.
						if (device.getState() > 0) {
							device.setState(0);
							controller.sendSwitchOff(device.getId(), device.getRoomId());
						} else {
							device.setState(1);
							if (device.getType() == 21 || device.getType() == 22)
								controller.sendSwitchOnFull(device.getId(), device.getRoomId());
							else
								controller.sendSwitchOn(device.getId(), device.getRoomId());
						}
					} else {
						ToastUtil.show(context, R.string.conntion_fail);
					} 
				}
			});
			holder.curtainStopButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (controller.isConnected()) {
						controller.sendCurtainStop(device.getId(), device.getRoomId());
					} else {
						ToastUtil.show(context, R.string.conntion_fail);
					} 
				}
			});
			holder.curtainOpenButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (controller.isConnected()) {
						controller.sendCurtainOpen(device.getId(), device.getRoomId());
					} else {
						ToastUtil.show(context, R.string.conntion_fail);
					} 
				}
			});
			holder.curtainCloseButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (controller.isConnected()) {
						controller.sendCurtainClose(device.getId(), device.getRoomId());
					} else {
						ToastUtil.show(context, R.string.conntion_fail);
					} 
				}
			});
			holder.lightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// only send while dragging once the level moved by more than 10
					if (fromUser && (progress > device.getState() + 10 || progress + 10 < device.getState())) {
						device.setState(progress);
						controller.sendDeviceValueUnqueued(device.getId(), device.getRoomId(), progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Releasing the slider sends the final level even when it is within 10 of the
					// stored state. It then redraws the list so the power key image follows the
					// new state.
					device.setState(seekBar.getProgress());
					controller.sendDeviceValueUnqueued(device.getId(), device.getRoomId(), seekBar.getProgress());
					notifyDataSetChanged();
				}
			});
		} else {
			// Appliance rows get their name and no slider or keys. No listeners are set for them
			// here.
			final Appliance appliance = (Appliance) items.get(position);
			holder.nameView.setText(appliance.getName());
			holder.lightLayout.setVisibility(View.INVISIBLE);
			holder.curtainStopButton.setVisibility(View.GONE);
			holder.curtainOpenButton.setVisibility(View.GONE);
			holder.curtainCloseButton.setVisibility(View.GONE);
			holder.powerButton.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class DevControlViewHolder {
		TextView nameView;
		LinearLayout lightLayout;
		SeekBar lightSeekBar;
		ImageButton curtainStopButton;
		ImageButton curtainOpenButton;
		ImageButton curtainCloseButton;
		ImageButton powerButton;
	}

}
