/*
 * Binds timer entries to rows from timer_mgr_adapter through ClickableListAdapter's createItemView
 * hook, using its inherited inflater, items, context and netHelper. Each row shows the timer name
 * and a toggle button drawn open or closed from isEnabled. A tap sends disable or enable for the
 * timer id when netHelper is connected, and shows a connection-failure toast otherwise. The click
 * leaves the button unchanged, so it only reflects a new state when the row is bound again with
 * updated items.
 */
package com.pelsatec.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.base.ClickableListAdapter;
import com.pelsatec.smarthome.sqlite.TimeManageInfo;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

public class TimerListAdapter extends ClickableListAdapter<TimeManageInfo.TimeManage> {

	class TimerViewHolder {
		TextView nameText;
		Button toggleButton;
	}

	public TimerListAdapter(Context context, List<TimeManageInfo.TimeManage> items) {
		super(context, items);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createItemView(final int position, View convertView, ViewGroup parent) {
		TimerViewHolder timerViewHolder;

		if (convertView != null) {
			timerViewHolder = (TimerViewHolder) convertView.getTag();
		} else {
			timerViewHolder = new TimerViewHolder();
			convertView = inflater.inflate(R.layout.timer_mgr_adapter, null);
			timerViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.txt_timer_name);
			timerViewHolder.toggleButton = (Button) convertView
					.findViewById(R.id.btn_timer_control);
			convertView.setTag(timerViewHolder);
			
			// Keeps the x scale at 1 and grows the height from 0 to full over 800ms, using the
			// default top-left pivot. It runs only on newly inflated rows.
			ScaleAnimation ta = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f);
			ta.setDuration(800);
			convertView.setAnimation(ta);
		}

		timerViewHolder.nameText.setText(items.get(position).getName());
		if (items.get(position).isEnabled()) {
			timerViewHolder.toggleButton
					.setBackgroundResource(R.drawable.button_open);
		} else {
			timerViewHolder.toggleButton
					.setBackgroundResource(R.drawable.button_close);
		}

		// A new listener replaces the previous one on each bind. It reads items at click time, so
		// the timer's current isEnabled value decides whether disable or enable is sent.
		timerViewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (netHelper.isConnected()) {
					if (items.get(position).isEnabled()) {
						netHelper.sendDisable(items.get(position).getId());
					} else {
						netHelper.sendEnable(items.get(position).getId());
					}
				} else {
					ToastUtil.show(context,
							R.string.conntion_fail);
				}
			}
		});

		return convertView;
	}
}
