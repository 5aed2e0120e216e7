/*
 * Feeds a list view with alarm log rows, one per AlarmLogInfo, each showing the entry's log text
 * beside a remove button in the swipe item layout. setLogs swaps in a new list and asks the view
 * to redraw, and a null list shows as empty.
 */
package com.pelsatec.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.AlarmLog.AlarmLogInfo;

import java.util.List;

public class AlarmLogAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AlarmLogInfo> logs;
	private int mode = 0;
	
	public AlarmLogAdapter(Context context, List<AlarmLogInfo> logs, int mode) {
		this.context = context;
		this.logs = logs;
		this.mode = mode;
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setLogs(List<AlarmLogInfo> logs) {
		this.logs = logs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view does not ask getItem or getView for
		// any position.
		return this.logs == null ? 0 : this.logs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlarmLogViewHolder holder;
		// Rows are recycled: a reused view already carries its holder as its tag, so only a new
		// view is inflated and searched for its children.
		if (convertView != null) {
			holder = (AlarmLogViewHolder) convertView.getTag();
		} else {
			holder = new AlarmLogViewHolder();
			convertView = inflater.inflate(R.layout.layout_swipe_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.removeButton = (Button) convertView.findViewById(R.id.remove);
			convertView.setTag(holder);
		}
		holder.textView.setText(logs.get(position).log);
		holder.removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	class AlarmLogViewHolder {
		TextView textView;
		Button removeButton;
	}

}
