/*
 * Base for the app's activities. onCreate fetches the application and the shared
 * ConnectionManager, registers the activity with AppManager2 and sets it as connection and status
 * callback. onStart registers it again, together with the report callback. The callback methods
 * turn connection events into toasts, data imports and cache or name updates. onPause sends a room
 * watch of 0, and onDestroy unregisters the activity and removes its callbacks.
 */
package com.pelsatec.smarthome.activitys;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.callback.LifecycleCallback;
import com.pelsatec.api.callback.ModeCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.config.DataImporter;
import com.pelsatec.smarthome.util.ToastUtil;

public class BaseActivity extends FragmentActivity implements ModeCallback,LifecycleCallback,EntryCallback {

	protected SmartHomeApp app;
	
	protected ConnectionManager api;
	
	@Override
	public void onDownloadStart() {
		
	}
	
	@Override
	public void onEntry(int method, int state, String description) {
		
		// Keeps only the low seven bits, so 0x87 & 0x7F = 7 also counts as method 7.
		method = method & 0x007F;
		
		// method code 7 is answered with the repeated-login notice
		if(method == 7){
			ToastUtil.show(this, R.string.login_repeat);
		}
		
		// The state goes to showErrorCode for every entry, whatever the method.
		app.showErrorCode(state);
		
	}

	@Override
	public void onDownloadEnd() {
		
		app.clearCaches();

	}

	@Override
	public void onMode(int mode) {
		
		// Mode 1 shows the connected toast, 2 the no-network toast and any other mode the
		// connection-failed toast.
		int toastId = R.string.conntion_fail;
		
		if(mode == 1){
			toastId = R.string.conntioned;
		}else if(mode == 2){
			toastId = R.string.no_net;
		}
		
		ToastUtil.show(this, toastId);
	}
	
    @Override
    public void onSummary(int id, int code, int apId, String note) {
    	
    	// Only code 0 shows a toast; other codes are ignored.
    	if(code == 0){
    		ToastUtil.show(this, R.string.forbid_con);
    	}
    }
    
    @Override
    public void onListDownloaded(int method, String description) {
    	new DataImporter(this).importData(method, description);
    }
    
    @Override
    public void onTagged(int id, String content) {
    	
    	// Only tag id 0 updates device names; other ids are ignored.
    	if(id == 0){
    		app.updateDeviceNames(content);
    	}
    }
    
    @Override
    public Resources getResources() {
    	Resources res = super.getResources();
    	// Every call applies a default Configuration to the resources before returning them.
    	Configuration config=new Configuration();
        config.setToDefaults();
    	res.updateConfiguration(config, res.getDisplayMetrics() );  
    	return res;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        app = (SmartHomeApp) getApplication();

        api  = ConnectionManager.getInstance();
          
        AppManager2.getInstance().register(this);
        
        api.getHandler().setConnectionCallback(this);
        
        api.getHandler().setStatusCallback(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		AppManager2.getInstance().unregister(this);
		api.getHandler().removeCallbacks(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Every pause sends a room watch of 0.
		api.sendWatchRoom(0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        api.getHandler().setReportCallback(this);
		 
		// Re-registers on every start, so this activity takes the callbacks back after another
		// activity has set them in its own onCreate or onStart.
		api.getHandler().setStatusCallback(this);
	    
		api.getHandler().setConnectionCallback(this);
	}
}
