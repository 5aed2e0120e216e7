/*
 * Fills grid cells for security alarm entries, each with a name label and an icon taken from a
 * fixed drawable table by the entry's image index. A cell gets a highlighted background when the
 * entry's extra value is 2. setItems replaces the list and triggers a rebind, and cells are reused
 * through a holder kept in the view tag.
 */
package com.pelsatec.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;

import java.util.List;

public class SecurityAlarmGridAdapter extends BaseAdapter {
	private Context context;
	private List<SecurityAlarmModelInfo.SecurityAlarm> items;
	/**
	 * Drawable ids indexed by getImgPath; there are 13 entries, indexes 0 to 12.
	 */
	private int[] icons;

	private class GridItemHolder {
		private TextView label;
		private LinearLayout container;
	}

	public SecurityAlarmGridAdapter(Context context,
			List<SecurityAlarmModelInfo.SecurityAlarm> items) {
		this.context = context;
		this.items = items;
		icons = new int[] { R.drawable.f_go_home, R.drawable.f_out_home,
				R.drawable.f_cangting, R.drawable.f_cheku,
				R.drawable.f_chufang, R.drawable.f_dinglou,
				R.drawable.f_guodao, R.drawable.f_huayuan,
				R.drawable.f_keting, R.drawable.f_shufang,
				R.drawable.f_woshi, R.drawable.f_xuanguan,
				R.drawable.f_yangtai };
	}

	public void setItems(List<SecurityAlarmModelInfo.SecurityAlarm> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridItemHolder gridHolder;
		if (convertView != null) {
			gridHolder = (GridItemHolder) convertView.getTag();
		} else {
			gridHolder = new GridItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_diy_gridview_item, null);
			gridHolder.label = (TextView) convertView
					.findViewById(R.id.ItemText);
			gridHolder.container = (LinearLayout) convertView
					.findViewById(R.id.itemImg);
			convertView.setTag(gridHolder);
		}

		gridHolder.label.setText(items.get(position).getName());
		if (items.get(position).getExtra() == 2) {
			// A colour resource id works as a background because it resolves to a colour drawable.
			// The else branch clears the background so a recycled cell does not keep the
			// highlight.
			convertView.setBackgroundResource(R.color.room_select);
		} else {
			convertView.setBackgroundDrawable(null);
		}

		// unknown image indexes fall back to the first icon
		if (items.get(position).getImgPath() >= icons.length) {
			gridHolder.container
					.setBackgroundResource(icons[0]);
		} else {
			// Indexes 0 to 12 map directly; for example, 8 selects f_keting.
			gridHolder.container.setBackgroundResource(icons[items.get(
					position).getImgPath()]);
		}
		return convertView;
	}
}
