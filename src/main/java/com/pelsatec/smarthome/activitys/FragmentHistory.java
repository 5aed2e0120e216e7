/*
 * Lists gateways from one of two sources, chosen by loadGateways: a LAN search (scan mode) or the
 * saved P2P history of the session user. In scan mode a search is sent, and each reply reaches
 * onResult as JSON. A new MAC is appended there, while a one-second handler message dismisses the
 * progress dialog. macList and nameList are parallel, and the adapter shows each row as name(MAC).
 * Tapping a row opens an add dialog in scan mode or an add/delete dialog for history. The add
 * action sends a device-info request whose reply, matched by id in onEntry, puts the MAC and name
 * into app.deviceNames. Callbacks are registered on resume; the search callback is cleared on
 * pause.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.callback.ResultCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.P2pHistoryManager;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.sqlite.UserInfo.SessionUser;
import com.pelsatec.smarthome.util.CommonUtils;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHistory extends BaseFragment implements ResultCallback,EntryCallback {
	
	private ListView gatewayList;
	private UserInfo userInfo;
	private List<SessionUser> sessionUsers;
	private P2pHistoryManager gatewayStore;
    public  boolean loaded = false;
	/**
	 * Parallel with nameList: the same index describes one gateway, and every add or clear in this
	 * class touches both lists.
	 */
	private List<String> macList = new ArrayList<String>();
	private List<String> nameList = new ArrayList<String>();
	private boolean scanMode = true;
	/**
	 * Keyed by MAC; the add dialog checks it so that a MAC is not written to the history store
	 * twice.
	 */
	private Map<String,String> savedGateways = new HashMap<String,String>();
	private ProgressDialog progressDialog;
	private Context appContext;
	private final int scanMessage = 1;
	private HistoryAdapter adapter;
	/**
	 * Keeps the latest full search reply for each MAC; a repeated reply replaces the earlier one.
	 */
	private HashMap<String,JSONObject> gatewayJson = new HashMap<String,JSONObject>();
	
	/**
	 * 弹出添加设备的对话框
	 */
	private void showAddDialog(final int position) {
		// position is looked up in macList and nameList only when the item is tapped, so it
		// indexes whatever the lists hold at that moment.
		new ActionSheetDialog(appContext).build().setCancelable(true).setCanceledOnTouchOutside(true).
		addItem(getResources().getString(R.string.add),
				ActionSheetDialog.ItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						// The id is kept so that onEntry handles only the reply to this request.
						pendingRequestId = api.requestDeviceInfo(macList.get(position));
						// saved under the session's user; without a session there is none to save under
						if(!savedGateways.containsKey(macList.get(position)) && app.sessionUser!=null)
						{
							savedGateways.put(macList.get(position),macList.get(position));
							gatewayStore.saveP2pHistory(nameList.get(position),macList.get(position), app.sessionUser.userId);
						}
					}
				}).show();
	}
	
	/**
	 * Id of the most recent device-info request; a newer request overwrites it, so the reply to an
	 * older one is then ignored by onEntry.
	 */
	int pendingRequestId = 0;
	private void showDeleteDialog(final int position) {
		new ActionSheetDialog(appContext).build().setCancelable(true).setCanceledOnTouchOutside(true).
		addItem(getResources().getString(R.string.add),
				ActionSheetDialog.ItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						pendingRequestId = api.requestDeviceInfo(macList.get(position));
					}
				}).
		addItem(getResources().getString(R.string.del),
				ActionSheetDialog.ItemColor.Red, new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						gatewayStore.deleteP2pHistory(macList.get(position));
						// Reloading with the current mode rebuilds the list from the store, so the
						// deleted entry disappears.
						loadGateways(scanMode,appContext);
					}
					
				}).show();
	}
	@Override
	public void onEntry(int requestId, int status, String des) {
		
		// A non-zero status is shown and ends handling, whichever request it belongs to.
		if(status!=0)
		{
			app.showErrorCode(status);
			return;
		}
		
		if(requestId == pendingRequestId)
		{
			app.showErrorCode(20);
			try {
				JSONObject jobj = new JSONObject(des);
				// The name is stored under the reply's MAC in app.deviceNames, the map that
				// FragmentServerList lists from.
				app.deviceNames.put(jobj.getString("mac"), jobj.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onResult(Object res) {
		
		
		try {
			// A reply lacking "mac" or "name" throws JSONException and is dropped by the catch
			// below.
			JSONObject jObject = new JSONObject(res.toString());
			String macCur = jObject.getString("mac");
			String nameCur = jObject.getString("name");
			gatewayJson.put(macCur, jObject);
			boolean newGW = true;
			// Replies repeat for the same gateway, so a MAC already in macList is skipped; only a
			// new MAC is appended and refreshes the adapter.
			for(String mac:macList)
			{
				if(macCur.equals(mac))
				{
					newGW = false;
					break;
				}
			}
			if(newGW)
			{
				macList.add(macCur);
				nameList.add(nameCur);
			
				adapter.notifyDataSetChanged();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * 加载局域网网关， scanMode  true是scan 模式 false是加载历史查询记录
	 */
	public void loadGateways(boolean scanMode,Context context) {
		
		this.appContext = context;
		this.scanMode = scanMode;
		// Both lists are emptied before either branch, so a scan starts from an empty list and a
		// history load replaces the whole list.
		macList.clear();
		nameList.clear();
		
		if(scanMode)
		{
			// Created once and then reused by later scans.
			if(progressDialog==null)
			{
				progressDialog = new ProgressDialog(appContext);
				progressDialog.setMessage(appContext.getResources().
						getString(R.string.get_gateways));
				progressDialog.setCanceledOnTouchOutside(false);
			}
			
			
			// Without Wi-Fi no search is sent, and the list stays empty after the clear above.
			if(!CommonUtils.isWifiConnected(appContext))
			{
				ToastUtil.show(appContext, R.string.no_wifi);
			}
			else{
				progressDialog.show();
				if(api==null)
					api = ConnectionManager.getInstance();
				api.sendLanSearch();
				
				// Removing the pending message first means a second scan within the second
				// restarts the one-second wait, instead of an older message dismissing the dialog
				// early.
				handler.removeMessages(scanMessage);
				handler.sendEmptyMessageDelayed(scanMessage, 1000);
			}
		}
		else if(gatewayStore!=null && app.sessionUser!=null)
		{
			savedGateways = gatewayStore.getP2pHistory(app.sessionUser.userId);
			for(String mac:savedGateways.keySet())
			{
				macList.add(mac);
				nameList.add(savedGateways.get(mac));
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After the one-second wait the dialog closes; replies that arrive later still show,
			// because onResult notifies the adapter itself.
			case scanMessage:
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.layout_net_listview, null);
		appContext = getActivity();
		
		gatewayList = (ListView)rootView.findViewById(R.id.lv_gateway);
		userInfo = new UserInfo(appContext);
		gatewayStore = new P2pHistoryManager(appContext);
		sessionUsers = userInfo.getP2pUsers();
		
		adapter = new HistoryAdapter();
		
		gatewayList.setAdapter(adapter);
		// Registering here lets search replies arrive as soon as the list exists; onResume
		// registers again.
		api.getHandler().setSearchCallback(this);
		
		gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				if(scanMode)
				{
					showAddDialog(position);
				}
				else{
					showDeleteDialog(position);
				}
				
			}
		});
		return rootView;
	}
	
	public class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return nameList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			 // Rows are reused, and the inflated layout is created only when no recycled view is
			 // passed in.
			 if (convertView == null) {
				 convertView = LayoutInflater.from(appContext).
							inflate(R.layout.layout_text, null);
	         }
			 TextView tagText = ((TextView)convertView.findViewById(R.id.textView1));
			 ImageView currentIcon = ((ImageView)convertView.findViewById(R.id.img_current_connction));
			 // For name "Hall" and MAC "AA:BB" the row reads "Hall(AA:BB)".
			 tagText.setText(nameList.get(position)+"("+macList.get(position)+")");
			 return convertView;
		}
	}


	
	@Override
	public void onPause() {
		super.onPause();
		// Only the search callback is cleared here; the report callback set in onResume stays in
		// place.
		api.getHandler().setSearchCallback(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		api.getHandler().setSearchCallback(this);
		api.getHandler().setReportCallback(this);
	}

	/**
	 * Required by EntryCallback; nothing to do here.
	 */
	@Override
	public void onTagged(int arg0, String arg1) {
		
	}

	@Override
	public void onSummary(int arg0, int arg1, int arg2, String arg3) {
		
	}
}
