/*
 * Adds a gateway by typed MAC: a non-empty MAC is sent in a device-info request and also saved
 * into the session user's P2P history. A new entry gets a numbered name. The reply reaches
 * onEntry, where a matching request id puts the reported MAC and name into app.deviceNames. The
 * fragment is registered for replies on resume.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.P2pHistoryManager;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMAC extends BaseFragment implements EntryCallback{

	
	private EditText macInput;
	private Button addButton;
	private String mac;
	private Map<String,String> macs;
	private P2pHistoryManager macStore;
	/**
	 * Id of the latest device-info request; onEntry ignores replies with any other id.
	 */
	int pendingRequestId = 0;
	/**
	 * "添加自定义MAC"标签控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.layout_add_mac, null);
		
        macInput = (EditText) rootView.findViewById(R.id.txt_gateway_mac);
		addButton = (Button) rootView.findViewById(R.id.btn_add_mac);
		macStore = new P2pHistoryManager(getActivity());
		addButton.setOnClickListener(new  View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				mac = macInput.getText().toString();
				
				// Only emptiness is checked; any other text is sent and saved as typed.
				if ("".equals(mac)) {
					ToastUtil.show(FragmentMAC.this.getActivity(), R.string.input_mac);
				} else{
					// The request is sent before saveMac, so it goes out even when there is no
					// session user to save under.
					pendingRequestId = api.requestDeviceInfo(mac);
					saveMac();
				}
				
				
			}

			
		});
		
		
		return rootView;
	}
	
	private void saveMac()
	{
		// the saved gateways are the session's, which may begin after the tab was made
		if(app.sessionUser==null)
			return;
		// Read again on each save, so duplicate checks and numbering follow the store's current
		// contents.
		macs = macStore.getP2pHistory(app.sessionUser.userId);
		if(!macs.containsKey(mac))
		{
			macs.put(mac,"");
			// The name is the custom_add_mac text plus the size after the put: with two MACs
			// already stored, the new one gets the suffix 3.
			macStore.saveP2pHistory(getActivity().getResources().getString(R.string.custom_add_mac) + macs.size(), mac, app.sessionUser.userId);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		api.getHandler().setReportCallback(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration made in onResume.
		api.getHandler().removeCallbacks(this);
	}

	@Override
	public void onEntry(int requestId, int status, String des) {
		
		if(status!=0)
		{
			app.showErrorCode(status);
			return;
		}
		
		// A reply to an earlier or unrelated request is ignored.
		if(requestId == pendingRequestId)
		{
			app.showErrorCode(20);
			try {
				JSONObject jobj = new JSONObject(des);
				app.deviceNames.put(jobj.getString("mac"), jobj.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTagged(int arg0, String arg1) {
		
	}

	@Override
	public void onSummary(int arg0, int arg1, int arg2, String arg3) {
		
	}
}
