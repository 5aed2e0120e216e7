/*
 * Shows each client record as a row with its name, an icon and a name colour, all chosen from the
 * record's phoneType and phoneState. getView inflates a row only when no recycled view is
 * supplied. It caches that row's child views in a holder stored as the view's tag, and later calls
 * reuse the holder to rebind the same view to another position.
 */
package com.pelsatec.smarthome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.ClientInfo;

import java.util.List;

public class ClientListAdapter extends BaseAdapter {
	private Context context;
	private List<ClientInfo.Client> clients;
	private LayoutInflater inflater;
	int selectedPosition = -1;


	/**
	 * Holds the row's child views so a recycled row is rebound without another findViewById
	 * lookup.
	 */
	class ClientViewHolder {
		RelativeLayout layout;
		ImageView icon;
		TextView nameText;
		Button forbidButton;
		Button deleteButton;
	}

	public ClientListAdapter(Context context, List<ClientInfo.Client> clients) {
		this.context = context;
		this.clients = clients;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null client list counts as zero rows, so an adapter built without data shows an empty
		// list.
		return (clients == null) ? 0 : clients.size();
	}

	@Override
	public Object getItem(int position) {
		return clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ClientViewHolder clientViewHolder;

		if (convertView != null) {
			// The tag was set when this adapter inflated the row, so it is always a
			// ClientViewHolder here.
			clientViewHolder = (ClientViewHolder) convertView.getTag();
		} else {

			clientViewHolder = new ClientViewHolder();
			convertView = inflater.inflate(R.layout.user_mgr_adapter, null);
			clientViewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout_phone);
			clientViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.img_phone);
			clientViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.txt_phone_name);
			clientViewHolder.forbidButton = (Button) convertView
					.findViewById(R.id.btn_phone_forbid);
			clientViewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_phone_delete);
			convertView.setTag(clientViewHolder);
		}

		clientViewHolder.nameText.setText(clients.get(position).name);
		// phoneType 0 picks the android icons and any other type the iphone icons. phoneState 0
		// picks the "01" variant and any other state the "02" variant. For example, phoneType 3
		// with phoneState 0 gives user_iphone_icon_little01.
		if (clients.get(position).phoneType == 0) {
			if (clients.get(position).phoneState == 0) {
				clientViewHolder.icon.setImageResource(R.drawable.user_android_icon_little01);
			} else {
				clientViewHolder.icon.setImageResource(R.drawable.user_android_icon_little02);
			}
		} else {
			if (clients.get(position).phoneState == 0) {
				clientViewHolder.icon.setImageResource(R.drawable.user_iphone_icon_little01);
			} else {
				clientViewHolder.icon.setImageResource(R.drawable.user_iphone_icon_little02);
			}
		}
		// Both branches set a colour because a recycled row still carries the colour from its
		// previous position.
		if (clients.get(position).phoneState == 0) {
			clientViewHolder.nameText.setTextColor(this.context.getResources()
					.getColor(R.color.room_select));
		} else {
			clientViewHolder.nameText.setTextColor(Color.GRAY);
		}

		clientViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
}
