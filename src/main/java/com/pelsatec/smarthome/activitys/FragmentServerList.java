/*
 * Lists known gateways from app.deviceNames (MAC to name) and marks the current one with an icon.
 * A tap opens a menu with three actions. Connect registers the MAC, stores it as the session
 * user's gateway tag, and logs out of EZOpenSDK when switching from a different tag. Rename opens
 * a PasswordDialog, and the entered text is sent with sendBindDevice and stored as the name.
 * Delete asks for device status and clears the tag; the entry is removed only when removeServer is
 * later called with that request's id. refreshServers rebuilds the lists and is called on create
 * and whenever the tab is shown.
 */
package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.widget.ActionSheetDialog;
import com.pelsatec.smarthome.widget.PasswordDialog;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentServerList extends BaseFragment implements
		PasswordDialog.PasswordListener{

	
	private ListView serverList;
	private UserInfo userInfo;
	/**
	 * serverIds, serverLabels and serverTitles are parallel lists built together in loadServers;
	 * the adapter reads serverLabels and serverIds.
	 */
	private List<String> serverIds = new ArrayList<String>();
	private List<String> serverLabels = new ArrayList<String>();
	private List<String> serverTitles = new ArrayList<String>();
	private ServerAdapter adapter;
	private Context context;
	private AlertDialog dialog;
	private PasswordDialog renameDialog;
	/**
	 * Kept non-null by refreshServers, because the adapter calls equals on it for every row.
	 */
	private String currentServer = "";
	/**
	 * Id of the last status request made for a delete; -1 until a delete is requested.
	 */
	private int deleteRequestId=-1;
	private String pendingDelete = null;
	private String renameTarget= null;
	
	/**
	 * 弹出重命名设备的对话框
	 * @param serverName  为网关mac
	 */
	private void showRenameDialog(String serverName){
		
		// Remembered so that onPasswordInput knows which gateway to rename.
		renameTarget = serverName;
		// An open rename dialog is closed first, so that only one is shown.
		if(renameDialog!=null && renameDialog.isShowing())
		{
			renameDialog.dismiss();
		}
		renameDialog = new PasswordDialog(R.string.rename_gateway,
				this.getActivity(), this, true);
		renameDialog.show();
	}
	
	/**
	 * 弹出服务器设置、重命名、移除服务器的对话框
	 * @param position 设备列表的位置(第几条)
	 */
	private void showServerMenu(final int position) {
		new ActionSheetDialog(context).build().setCancelable(true).setCanceledOnTouchOutside(true).
		addItem(getResources().getString(R.string.con),
				ActionSheetDialog.ItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						// currentServer is set before notifying the adapter, so the icon moves to
						// the chosen row.
						currentServer = serverIds.get(position);
						api.registerMac(currentServer);
						adapter.notifyDataSetChanged();
						
						if(app.sessionUser!=null)
						{
							UserInfo info = new UserInfo(getActivity());
							info.setGatewayTag(currentServer, app.sessionUser.userId);
							// The old tag is compared before it is overwritten: switching from
							// gateway A to B logs out, while going from no tag to B, or from B to
							// B, does not.
							if(app.sessionUser.getGatewayTag()!=null && !app.sessionUser.getGatewayTag().equals(currentServer))
							{
								EZOpenSDK.getInstance().logout();
							}
							app.sessionUser.setGatewayTag(currentServer);
						}
					}
				}).
		addItem(getString(R.string.update),
				ActionSheetDialog.ItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						showRenameDialog(serverIds.get(position));
					}
				}).
		addItem(getResources().getString(R.string.del),
				ActionSheetDialog.ItemColor.Red, new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						// The entry stays listed until removeServer gets this request id; the
						// stored gateway tag is cleared at once.
						deleteRequestId = api.requestDeviceStatus(serverIds.get(position));
						pendingDelete = serverIds.get(position);
						userInfo.clearGatewayTag(serverIds.get(position));
						
					}
					
				}).show();
	}

	private void loadServers() {
		// Only serverTitles is cleared here, while ids and labels are appended to, so callers must
		// clear them first, as refreshServers does.
		serverTitles.clear();
		if(app!=null)
		{
			HashMap<String, String> devices = app.deviceNames;
			// Rows follow the iteration order of the HashMap keys, which can change as entries are
			// added or removed.
			for (String id :devices.keySet()) {
				serverTitles.add(devices.get(id));
				serverIds.add(id);
				serverLabels.add(devices.get(id));
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void dismissDialog() {

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	/**
	 * Only the id of the latest delete request matches, and it removes the MAC saved with it.
	 */
	public void removeServer(int requestId){
		if(requestId==deleteRequestId)
		{
			app.deviceNames.remove(pendingDelete);
			refreshServers();
		}
	}
	@Override
	public void onPasswordInput(String password, boolean isConfirm,int type,PasswordDialog dialog) {
		
		if(isConfirm)
		{
			// An empty name clears the input and keeps the dialog open; any other text is sent,
			// stored as the gateway's name, and the list is rebuilt.
			if("".equals(password) && dialog!=null && dialog.isShowing())
			{
				dialog.clearInput();
			}
			else{
				api.sendBindDevice(renameTarget, password);
				app.deviceNames.put(renameTarget, password);
				refreshServers();
				dialog.dismiss();
			}
		}
	}
	
	public void refreshServers(){
		
		serverTitles.clear();
		serverIds.clear();
		serverLabels.clear();
		// The adapter is notified after clearing so that it never reads past the emptied lists.
		if(adapter!=null)adapter.notifyDataSetChanged();
		loadServers();
		// Only a session user whose userP2pOray is 1 supplies the current gateway; otherwise the
		// previous value is kept.
		if(app!=null && app.sessionUser!=null && app.sessionUser.getUserP2pOray()==1)
			currentServer = app.sessionUser.getGatewayTag();
		if(currentServer==null)
			currentServer = "";
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// app is set here and again in onCreateView, so it is available before refreshServers
		// first runs.
		app = (SmartHomeApp) activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		app = (SmartHomeApp) getActivity().getApplication();
		View rootView = inflater.inflate(R.layout.layout_net_listview, null);
		context = getActivity();
		serverList = (ListView) rootView.findViewById(R.id.lv_gateway);
		userInfo = new UserInfo(getActivity());
		adapter = new ServerAdapter();
		serverList.setAdapter(adapter);
		refreshServers();

		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showServerMenu(position);
			}
		});
		return rootView;
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
		{
			refreshServers();
		}
	}

	public class ServerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serverLabels.size();
		}

		@Override
		public Object getItem(int arg0) {
			return serverLabels.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_text, null);
			}
			TextView nickname = ((TextView) convertView
					.findViewById(R.id.textView1));
			ImageView currentIcon = ((ImageView) convertView
					.findViewById(R.id.img_current_connction));
			nickname.setText(serverLabels.get(position) + "("
					+ serverIds.get(position) + ")");
			// Visibility is set in both cases because rows are recycled and may carry the icon
			// state of another row.
			if (currentServer!=null && currentServer.equals(serverIds.get(position)))
				currentIcon.setVisibility(View.VISIBLE);
			else
				currentIcon.setVisibility(View.GONE);
			return convertView;
		}
	};
}
