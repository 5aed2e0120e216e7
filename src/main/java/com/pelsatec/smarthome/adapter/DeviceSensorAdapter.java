/*
 * Shows sensor devices as rows with a name and a reading line whose wording depends on the device
 * type. Type 99 picks a label and unit from bits of the device id. Type 97 appends a level string
 * chosen by state, and type 85 appends a status string chosen by state. Any other type shows the
 * bare reading. setDevices swaps the backing list and asks the list view to rebind, and getView
 * reuses recycled rows through a tagged holder.
 */
package com.pelsatec.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.DeviceInfo;

import java.util.List;

public class DeviceSensorAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfo.Device> devices;
	private LayoutInflater inflater;

	/**
	 * String resource ids for the type 97 levels, indexed 0 to 4; index 4 is the fallback for any
	 * state outside the four listed cases.
	 */
	private int[] levelNames;

	class SensorViewHolder {
		TextView nameText;
		TextView valueText;
	}

	public DeviceSensorAdapter(Context context, List<DeviceInfo.Device> devices) {
		this.context = context;
		this.devices = devices;
		this.inflater = LayoutInflater.from(this.context);
		levelNames = new int[] {R.string.you, R.string.liang,
				R.string.qingduwuran, R.string.zhongduwuran,
				R.string.zhongduwuran1 };
	}

	/**
	 * Keeps the list by reference and calls notifyDataSetChanged, so the list view asks again for
	 * getCount and getView with the new data.
	 */
	public void setDevices(List<DeviceInfo.Device> devices) {
		this.devices = devices;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (devices == null) ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SensorViewHolder sensorViewHolder;
		if (convertView != null) {
			sensorViewHolder = (SensorViewHolder) convertView.getTag();
		} else {
			sensorViewHolder = new SensorViewHolder();
			convertView = inflater.inflate(R.layout.sensor, null);
			sensorViewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_dev_name_sensor);
			sensorViewHolder.valueText = (TextView) convertView.findViewById(R.id.txt_dev_value_sensor);
			convertView.setTag(sensorViewHolder);
		}

		// Description and name are joined with no separator between them.
		sensorViewHolder.nameText.setText(devices.get(position).getDescription() + 
				devices.get(position).getName());

		DeviceInfo.Device device = devices.get(position);
		// Every branch sets valueText, because a recycled row would otherwise keep the reading
		// text of its previous device.
		switch (device.getType()) {
		case 99: {
			// bits 8-9 of the id select which kind of reading is shown
			int req = (device.getId() >> 8) & 0x03;
			// req values 2 and 3 both reach the last branch. For example, id 0x2A3 gives (0x2A3 >>
			// 8) & 3 = 2, which shows the sun label and unit around the reading.
			if (req == 0x00) {
				sensorViewHolder.valueText.setText(context.getResources().getString(R.string.wd) +
						devices.get(position).getReading() + context.getResources().getString(R.string.wd_unit));
			} else if (req == 0x01) {
				sensorViewHolder.valueText.setText(context.getResources().getString(R.string.rh) +
						devices.get(position).getReading() + context.getResources().getString(R.string.rh_unit));
			} else {
				sensorViewHolder.valueText.setText(context.getResources().getString(R.string.sun) +
						devices.get(position).getReading() + context.getResources().getString(R.string.sun_unit));
			}
			break;
		}
		case 97: 
			// Only the exact states 0x000, 0x100, 0x200 and 0x300 map to levelNames[0] to [3]. Any
			// other value, such as 0x101 or 0x400, uses levelNames[4]. The reading comes before
			// the level text.
			switch (device.getState()) {
			case 0x00:
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(levelNames[0]));
				break;
			case 0x100:
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(levelNames[1]));
				break;
			case 0x200:
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(levelNames[2]));
				break;
			case 0x300:
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(levelNames[3]));
				break;
			default:
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(levelNames[4]));
				break;
			}
			break;
		case 85: {
			// State 0 appends gas_safe, state 1 appends ews, and any other state appends
			// dangerous.
			if(device.getState() == 0) {
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(R.string.gas_safe));
			}else if(device.getState() == 1){
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(R.string.ews));
			}else{
				sensorViewHolder.valueText.setText(devices.get(position).getReading() + 
						context.getResources().getString(R.string.dangerous));
			}
			break;
		}
		default: {
			// Concatenating with an empty string hands setText text rather than a number, which
			// setText would otherwise read as a resource id.
			sensorViewHolder.valueText.setText("" + devices.get(position).getReading());
			break;
		}
		}

		return convertView;
	}
}
