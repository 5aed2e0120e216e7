/*
 * Login tab for account mode. Username and password fields are prefilled from stored users. The
 * login button checks the network and both fields, connects the account through the api and then
 * saves the user via saveLogin. The password is kept only when auto-login is ticked. Two other
 * buttons open the find-password and register screens. When the view is destroyed with auto-login
 * unticked, the username is stored again with an empty password and the auto-login flag is
 * cleared.
 */
package com.pelsatec.smarthome.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelsatec.api.util.CommonUtils;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.config.PrefsStore;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.sqlite.UserInfo.SessionUser;
import com.pelsatec.smarthome.util.PhoneInofUtil;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

public class FragmentP2P extends BaseFragment implements View.OnClickListener {

	
	private Context context;
	private EditText userNameInput;
	private EditText passwordInput;
	private CheckBox autoLoginBox;
	private Button loginButton;
	private Button findPwButton;
	private Button registerButton;
	private UserInfo userInfo;
	private List<SessionUser> sessionUsers;
	private LinearLayout loginLayout;
	/**
	 * Starts empty so that onDestroyView can tell whether a login attempt has set it.
	 */
	private String userName = "";
	private String password = "";
	private String phoneInfo;
	
	/**
	 * 登录标签控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.login, null);
		context = getActivity();
		
		userNameInput = (EditText) rootView.findViewById(R.id.txt_user_name);
		passwordInput = (EditText) rootView.findViewById(R.id.txt_user_password);
		loginLayout = (LinearLayout)rootView.findViewById(R.id.layout_login);
		autoLoginBox = (CheckBox)rootView.findViewById(R.id.login_checkbox);
		loginButton = (Button) rootView.findViewById(R.id.btn_login);
		
		findPwButton = (Button) rootView.findViewById(R.id.btn_find_pw);
		registerButton = (Button)rootView.findViewById(R.id.btn_net_register);
		loginButton.setOnClickListener(this);
		findPwButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		phoneInfo = PhoneInofUtil.getDeviceId(getActivity());
		loadSession();
		return rootView;
	}
	
	/**
	 * 实例化标签控件(加载本地历史用户名和密码)
	 */
	private void loadSession(){
		
		userInfo = new UserInfo(context);//传入上下文
		sessionUsers = userInfo.getP2pUsers();
		List<SessionUser> users =  userInfo.getAllUsers();
		// Prefill happens only when the first of all stored users is marked current; otherwise the
		// fields are left as they are.
		if(users.size()>0 && users.get(0).getUserCurrent()==1)
		{
			SessionUser user = users.get(0);
			// The checkbox is ticked only for a stored password of 6 or more characters; a null or
			// 5-character password leaves it unticked.
			if(user!=null && user.userP2pOray == 1)
			{
				userNameInput.setText(""+user.getUserName());
				passwordInput.setText(""+user.getPassword());
				autoLoginBox.setChecked(user.getPassword()==null || user.getPassword().length()<6?false:true);
			}
			else if(sessionUsers.size()>0 )
			{
				
				SessionUser session = sessionUsers.get(0);
				userNameInput.setText(""+session.getUserName());
				passwordInput.setText(""+session.getPassword());
			}
		}
	}

	/**
	 * 标签重新显示时重新调用 loadSession
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloading when the tab is shown again picks up users saved while it was hidden.
		if(!hidden)
		{
			loadSession();
		}
	}
	
	private void saveLogin()
	{
		/**
		 * 只有登录之后再保存
		 */
		UserInfo info = new UserInfo(context);
		String pw="";
		// When unticked, pw stays "", so the user is stored without a password; the flag is set
		// true only here and set false in onDestroyView.
		if(autoLoginBox.isChecked())
		{
			PrefsStore prefs = new PrefsStore(context);
			prefs.putFlag("isAutoLogin", true);
			pw = password;
		}
		info.saveUser(userName,pw,phoneInfo);
		app.getSessionUser();
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_login:
			
			// The network check comes first, and break skips reading the fields.
			if(!CommonUtils.isNetworkAvailable(context))
			{
				ToastUtil.show(context, R.string.no_net);
				break;
			}
			userName = userNameInput.getText().toString();
			password = passwordInput.getText().toString();
			
			if (userName.length() == 0) {
				ToastUtil.show(context,
						R.string.username_no_null);
			} else if(password.length()==0){
				ToastUtil.show(context, R.string.password_no_null);
			} else{
				
				// initialize runs before connectAccount, and saveLogin runs as soon as the connect
				// call returns.
				api.initialize(getActivity().getApplicationContext());
				api.connectAccount(userName, password, null, phoneInfo);
				saveLogin();
				// The session user's gateway tag is cleared after a login.
				if(app.sessionUser!=null)
					app.sessionUser.setGatewayTag(null);
			}
			break;
		case R.id.btn_find_pw:
			startActivity(new Intent(context,FindPWActivity.class));
			break;
		case R.id.btn_net_register:
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With auto-login unticked, the field text is used when no login has set userName, and
		// that name is stored with an empty password.
		if(!autoLoginBox.isChecked())
		{
			if(userName.length()==0)
				userName = userNameInput.getText().toString();
			PrefsStore prefs = new PrefsStore(context);
			prefs.putFlag("isAutoLogin", false);
			userInfo.saveUser(userName,"",phoneInfo);
		}
	}
}
