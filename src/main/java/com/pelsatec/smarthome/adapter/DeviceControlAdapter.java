/*
 * Builds control rows for a list of Device objects and turns taps into commands on the
 * ConnectionManager from getInstance. getView chooses controls by device type and images by state
 * and the grayscale flag, and each key handler checks isConnected, showing a toast when it is
 * false. After sending, the power, open and close handlers store the expected state in the Device
 * and call notifyDataSetChanged, so the row is redrawn from that local state. A long press
 * remembers the row and opens a ConfirmDialog, whose answer arrives through onClick(int).
 */
package com.pelsatec.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.CommonInfo;
import com.pelsatec.smarthome.sqlite.DeviceInfo.Device;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.ConfirmDialog;

import java.util.List;

public class DeviceControlAdapter extends BaseAdapter implements ConfirmDialog.ConfirmListener {

	private Context context;
	private LayoutInflater inflater;
	private List<Device> devices;
	private ConnectionManager controller;
	/**
	 * Row chosen by the last long press, or -1 when no dialog answer is pending; onClick(int)
	 * reads it and then resets it.
	 */
	private int selectedPosition = -1;
	/**
	 * When true, getView uses the gray variant of each curtain and power image it sets.
	 */
	private boolean grayscale = false;
	
	public DeviceControlAdapter(Context context, List<Device> devices, boolean grayScale) {
		this.context = context;
		this.devices = devices;
		this.grayscale = grayScale;
		inflater = LayoutInflater.from(this.context);
		this.controller = ConnectionManager.getInstance();
	}
	
	public void setDevices(List<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.devices == null ? 0 : this.devices.size();
	}

	@Override
	public Object getItem(int position) {
		return this.devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceControlViewHolder holder;
		if (convertView != null) {
			holder = (DeviceControlViewHolder) convertView.getTag();
		} else {
			holder = new DeviceControlViewHolder();
			convertView = inflater.inflate(R.layout.dev_control_adapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_dev_name);
			holder.lightLayout = (LinearLayout)convertView.findViewById(R.id.layout_light);
			holder.curtainStopButton = (ImageButton) convertView.findViewById(R.id.btn_curtain_stop);
			holder.curtainCloseButton = (ImageButton) convertView.findViewById(R.id.btn_curtain_close);
			holder.curtainOpenButton = (ImageButton) convertView.findViewById(R.id.btn_curtain_open);
			holder.powerButton = (ImageButton) convertView.findViewById(R.id.btn_dev_control);
			holder.lightSeekBar = (SeekBar) convertView.findViewById(R.id.seekbar_light);
			convertView.setTag(holder);
		}
		
		final Device device = devices.get(position);
		holder.nameView.setText(device.getName());
		if (device.getType() == 33 || device.getType() == 34) {
			holder.lightLayout.setVisibility(View.INVISIBLE);
			holder.curtainStopButton.setVisibility(View.VISIBLE);
			holder.curtainOpenButton.setVisibility(View.VISIBLE);
			holder.curtainCloseButton.setVisibility(View.VISIBLE);
			holder.powerButton.setVisibility(View.GONE);
			// Only states 0, 3, 17 and 19 set images here; for any other state the keys keep
			// whatever images they already hold. States 0 and 3 differ only in the stop key image,
			// as do 17 and 19.
			switch (device.getState()) {
			case 0:
				if (grayscale) {
					holder.curtainOpenButton.setImageResource(R.drawable.curtain_open_gray);
					holder.curtainCloseButton.setImageResource(R.drawable.btn_curtain_close_gray);
					holder.curtainStopButton.setImageResource(R.drawable.btn_curtain_stop_gray);
				} else {
					holder.curtainOpenButton.setImageResource(R.drawable.button_curtain_open_no);
					holder.curtainCloseButton.setImageResource(R.drawable.btn_curtain_close);
					holder.curtainStopButton.setImageResource(R.drawable.btn_curtain_stop);
				}
				break;
			case 3:
				if (grayscale) {
					holder.curtainOpenButton.setImageResource(R.drawable.curtain_open_gray);
					holder.curtainCloseButton.setImageResource(R.drawable.btn_curtain_close_gray);
					holder.curtainStopButton.setImageResource(R.drawable.curtain_stop_gray);
				} else {
					holder.curtainOpenButton.setImageResource(R.drawable.button_curtain_open_no);
					holder.curtainCloseButton.setImageResource(R.drawable.btn_curtain_close);
					holder.curtainStopButton.setImageResource(R.drawable.button_curtain_breakoff_no);
				}
				break;
			case 17:
				if (grayscale) {
					holder.curtainOpenButton.setImageResource(R.drawable.btn_curtain_open_gray);
					holder.curtainCloseButton.setImageResource(R.drawable.curtain_close_gray);
					holder.curtainStopButton.setImageResource(R.drawable.btn_curtain_stop_gray);
				} else {
					holder.curtainOpenButton.setImageResource(R.drawable.btn_curtain_open);
					holder.curtainCloseButton.setImageResource(R.drawable.button_curtain_close_no);
					holder.curtainStopButton.setImageResource(R.drawable.btn_curtain_stop);
				}
				
				break;
			case 19:
				if (grayscale) {
					holder.curtainStopButton.setImageResource(R.drawable.curtain_stop_gray);
					holder.curtainOpenButton.setImageResource(R.drawable.btn_curtain_open_gray);
					holder.curtainCloseButton.setImageResource(R.drawable.curtain_close_gray);
				} else {
					holder.curtainStopButton.setImageResource(R.drawable.button_curtain_breakoff_no);
					holder.curtainOpenButton.setImageResource(R.drawable.btn_curtain_open);
					holder.curtainCloseButton.setImageResource(R.drawable.button_curtain_close_no);
				}
			
				break;
			}
		} else if (device.getType() == 21 || device.getType() == 22) {
			holder.lightLayout.setVisibility(View.VISIBLE);
			holder.curtainStopButton.setVisibility(View.GONE);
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
		
		// The normal image is set first and replaced when grayscale is on, so state 30 with
		// grayscale ends with btn_dev_open_gray.
		if (device.getState() > 0) {
				holder.powerButton.setImageResource(R.drawable.btn_dev_open);
				if (grayscale) {
					holder.powerButton.setImageResource(R.drawable.btn_dev_open_gray);
				}
		} else {
			holder.powerButton.setImageResource(R.drawable.btn_dev_close);
			if (grayscale) {
				holder.powerButton.setImageResource(R.drawable.btn_dev_close_gray);
			}
		}
		
	
		// Handlers are reattached on every call so a recycled row controls the device at its
		// current position.
		holder.powerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (controller.isConnected()) {
					// Above zero, the handler stores 0 and sends off; otherwise it stores 1 and
					// sends on, or full on for types 21 and 22. The redraw then swaps the key
					// image.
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
					notifyDataSetChanged();
				} else {
					ToastUtil.show(context, R.string.conntion_fail);
				} 
			}
		});
		holder.curtainStopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (controller.isConnected()) {
					// 0x13 and 0x03 equal the 19 and 3 of the curtain switch, so stop is sent only
					// when the state is neither; in those two states the tap does nothing.
					if (!(device.getState() == 0x13 || device.getState() == 0x03))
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
					// Open stores 17 and close stores 0 right after sending, so the redraw shows
					// the images of those switch cases.
					device.setState(17);
					notifyDataSetChanged();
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
					device.setState(0);
					notifyDataSetChanged();
				} else {
					ToastUtil.show(context, R.string.conntion_fail);
				} 
			}
		});
		holder.lightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A drag sends only while connected and only past the 10-step gap: with state 20,
				// progress 31 or 9 is sent and stored, while 25 is skipped.
				if (fromUser && controller.isConnected() && 
						(progress > device.getState() + 10 || progress + 10 < device.getState())) {
					device.setState(progress);
					controller.sendDeviceValueUnqueued(device.getId(), device.getRoomId(), progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Release sends the final level but does not store it in the Device, so the stored
				// state stays at the last value that passed the drag gap.
				controller.sendDeviceValueUnqueued(device.getId(), device.getRoomId(), seekBar.getProgress());
			}
		});
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The position is stored right after showing the dialog, for onClick(int) to use;
				// returning false reports the long press as not consumed.
				ConfirmDialog.showDialog(context, DeviceControlAdapter.this, null, R.string.common, R.string.add);
				selectedPosition = position;
				return false;
			}
		});
		
		return convertView;
	}
	
	@Override
	public void onClick(int buttonId) {
		// Button id 0 with a remembered row saves that device's id and type through
		// CommonInfo.updateCommonType; any answer clears the selection.
		if (buttonId == 0) {
			if (selectedPosition != -1) {
				CommonInfo info = new CommonInfo(context);
				info.updateCommonType(devices.get(selectedPosition).getId(), devices.get(selectedPosition).getType());
			}
		}
		selectedPosition = -1;
	}
	
	class DeviceControlViewHolder {
		TextView nameView;
		LinearLayout lightLayout;
		SeekBar lightSeekBar;
		ImageButton curtainStopButton;
		ImageButton curtainOpenButton;
		ImageButton curtainCloseButton;
		ImageButton powerButton;
	}

}
