/*
 * Adapts a list of Appliance records for a list view, giving each row the appliance name in the
 * app control layout. setAppliances replaces the list and triggers a redraw, and a null list
 * yields no rows.
 */
package com.pelsatec.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;

import java.util.List;

public class ApplianceAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Appliance> appliances;
	
	public ApplianceAdapter(Context context, List<Appliance> appliances) {
		this.context = context;
		this.appliances = appliances;
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setAppliances(List<Appliance> appliances) {
		this.appliances = appliances;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null counts as no rows, which keeps the list view from asking getItem or getView for any
		// position.
		return this.appliances == null ? 0 : this.appliances.size();
	}

	@Override
	public Object getItem(int position) {
		return this.appliances.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplianceViewHolder holder;
		// A recycled row reuses its tagged holder; a fresh row is inflated once and its name view
		// cached in the holder, so findViewById runs only for new rows.
		if (convertView != null) {
			holder = (ApplianceViewHolder) convertView.getTag();
		} else {
			holder = new ApplianceViewHolder();
			convertView = inflater.inflate(R.layout.app_control_adapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_app_name);
			convertView.setTag(holder);
		}
		holder.nameView.setText(appliances.get(position).getName());
		
		return convertView;
	}
	
	class ApplianceViewHolder {
		TextView nameView;
	}

}
