/*
 * Gateway setup by typed address: the IP and port the user enters are checked, handed to
 * api.switchServer, and then recorded as a LAN user in UserInfo. If a stored entry already has the
 * same IP and port, that entry is made current; otherwise a new one is saved. The inputs are
 * prefilled from the app's session user when its userP2pOray is 0, otherwise from the first stored
 * LAN user. The prefill runs on create and again on every resume.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.sqlite.UserInfo.SessionUser;
import com.pelsatec.smarthome.util.CommonUtils;
import com.pelsatec.smarthome.util.PhoneInofUtil;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

public class FragmentDNS extends BaseFragment {

	
	private EditText portInput;
	private EditText ipInput;
	private Button sureButton;
	private UserInfo userInfo;
	private List<SessionUser> sessionUsers;
	private String portText;
	private String ipAddress;
	/**
	 * Holds the port parsed in the last click; saveGateway compares stored entries against it, so
	 * it must be set before saveGateway runs.
	 */
	private int port = 0;
	private boolean connectRequested = false;
	private int retryCount = 0;
	/**
	 * "添加自定义DNS"标签控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.net_input_set, null);
		
		ipInput = (EditText) rootView.findViewById(R.id.txt_gateway_ip);
		portInput = (EditText) rootView.findViewById(R.id.txt_gateway_port);
		sureButton = (Button) rootView.findViewById(R.id.btn_net_sure);
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ipAddress = ipInput.getText().toString();
				
				portText = portInput.getText().toString();
				
				// The empty IP is reported before the port is looked at, so only one message is
				// shown per click.
				if ("".equals(ipAddress)) {
					ToastUtil.show(getActivity(), R.string.username_no_null);
				} else if ("".equals(portText)) {
					ToastUtil.show(getActivity(), R.string.password_no_null);
				} else {
					// A port that does not parse, such as "80a", returns here, before switchServer
					// or any save.
					try {
						port = Integer.parseInt(portText);
					} catch (NumberFormatException e) {
						ToastUtil.show(getActivity(), R.string.password_no_null);
						return;
					}
					connectRequested = true;
					api.switchServer(ipAddress, port, null, PhoneInofUtil.getDeviceId(FragmentDNS.this.getActivity()));
					// Runs after switchServer and reads ipAddress, port and portText as this click
					// left them.
					saveGateway();
				}
				
				
			}

			
		});
		
		userInfo = new UserInfo(getActivity());
		
		fillFromSession();
		
		return rootView;
	}
	
	private void fillFromSession(){
		
		SessionUser user = app.sessionUser;
		// Whichever branch runs, the "" prefix turns the stored port number into text for the
		// field.
		if(user!=null && user.userP2pOray == 0)
		{
			ipInput.setText(""+user.getLocalIp());
			portInput.setText(""+user.getLocalPort());
		}
		else
		{
			sessionUsers = userInfo.getLanUsers();
			// With no stored LAN users the fields keep their current text.
			if(sessionUsers.size()>0)
			{ 
				 
				SessionUser session = sessionUsers.get(0);
				ipInput.setText(""+session.getLocalIp());
				portInput.setText(""+session.getLocalPort());
			}
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Refilling on resume replaces whatever the user had typed but not confirmed.
		fillFromSession();
	}
	
	private void saveGateway()
	{
		
		if(userInfo!=null)
		{
			sessionUsers = userInfo.getLanUsers();
			//判断当前要加入的ip和端口是否重复  重复不保存
			boolean lanUserNull = true;
			for(SessionUser user:sessionUsers)
			{
				String savedIp = user.getLocalIp();
				int savedPort = user.getLocalPort();
				if(savedIp.equals(ipAddress) && savedPort==port)
				{
					userInfo.setCurrentUser(user.userId);
					lanUserNull = false;
					break;
				}
			}
			if(lanUserNull && ipAddress!=null && ipAddress.length()>0)
			{
				// portText has already parsed in onClick before this runs, so parsing it again
				// here succeeds.
				userInfo.saveLocalUser(ipAddress,  Integer.parseInt(portText),
						CommonUtils.getDeviceId(getActivity()));
			}
			// Called once the store is updated, whether an existing entry was made current or a
			// new one was saved.
			app.getSessionUser();
		}
		
	}

}
