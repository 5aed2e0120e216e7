/*
 * Shows one camera's live picture next to the device controls of the room that camera belongs to.
 * Monitors come from the MonitorInfo database, but if any merchant-2 entry exists the list is
 * replaced by EZ cameras fetched on a worker thread, which reports back through the handler with
 * TIMER_INIT and TIMER_INIT_POPUP. selectMonitor picks a monitor, and selectRoom fills the title
 * and device list and watches that room. initPlayer then picks one of three cached players by
 * merchant, and loginTask logs in 500 ms later. The players post status to the shared handler, and
 * any message other than the two timer codes closes the login dialog and cancels the 42-second
 * failure message 103.
 */
package com.pelsatec.smarthome.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.DeviceControlAdapter;
import com.pelsatec.smarthome.player.BaseMonitor;
import com.pelsatec.smarthome.player.dh.DHVideoMonitor;
import com.pelsatec.smarthome.player.hc.HCVideoMonitor;
import com.pelsatec.smarthome.player.hsl.HSLVideoMonitor;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.FloorInfo;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.pelsatec.smarthome.sqlite.RoomInfo;
import com.pelsatec.smarthome.util.ToastUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
* @Description: 监视器, 主要功能: 选择监视器,选择房间,登陆监视器,切换监视器或房间
*/
public class VideoMonitorActivity extends AtyBaseDeviceStatus implements
		OnClickListener {
	/**
	 * Handler message codes, not delays. TIMER_INIT makes the handler call selectMonitor(0, 0),
	 * which takes the first monitor, and TIMER_INIT_POPUP rebuilds the side popup; neither closes
	 * the login dialog.
	 */
	private static final int TIMER_INIT = 5000; 
	private static final int TIMER_INIT_POPUP = 6000;
 
	/**
	 * One list object for the whole screen: deviceAdapter is built over it, and selectRoom clears
	 * and refills it in place.
	 */
	private List<DeviceInfo.Device> devices = new ArrayList<DeviceInfo.Device>();

	private List<MonitorInfo.Monitor> monitors;
	private int dropDownOffset = 5;
	/**
	 * Active player, always one of the three cached fields below or null; initPlayer stops it
	 * before switching.
	 */
	private BaseMonitor monitor; 
	/**
	 * Monitor now on screen; changeMonitor compares the new choice against it before overwriting
	 * it.
	 */
	private MonitorInfo.Monitor currentMonitor = null;

	/**
	 * Created lazily, at most once each, reused across switches and destroyed in onDestroy.
	 */
	private HSLVideoMonitor hslVideoMonitor;
	private DHVideoMonitor dhVideoMonitor;
	private HCVideoMonitor hcVideoMonitor;
	 

	/**
	 * hslSurface serves only the merchant-1 player; dhSurface is shared by merchant 0 and merchant
	 * 2.
	 */
	private GLSurfaceView hslSurface;
	private SurfaceView dhSurface;

	
	private ListView devListView;
	private DeviceControlAdapter deviceAdapter;

	private TextView titleText;
	private PopupWindow sidePopup;
	private Button partButton;
	private int screenWidth;

	private ArrayAdapter monitorAdapter; 
 
	/**
	 * Shows the devices of room roomId and stores the id in deviceId for later sendWatchRoom
	 * calls. Devices are appended plain first, then sensors, then controllers. If no room matches,
	 * the list stays empty and the title stays main_vedio. If several floors hold the same room
	 * id, their devices accumulate and the last match sets the title.
	 */
	private void selectRoom(int roomId) {

		// Kept so onResume and onMode can send sendWatchRoom for the same room again.
		this.deviceId = roomId;
		this.api.sendWatchRoom(roomId);

		String title = this.getResources().getString(R.string.main_vedio);
		this.devices.clear();

		List<FloorInfo.Floor> floors = this.app.getFloors();

		if (floors.size() > 0) {

			Iterator<FloorInfo.Floor> floorIterator = floors.iterator();
			for (;;) {
				FloorInfo.Floor floor;

				if (!floorIterator.hasNext())
					break;
				floor = floorIterator.next();

				Iterator<RoomInfo.Room> roomIterator = floor.rooms.iterator();

				while (roomIterator.hasNext()) {
					RoomInfo.Room room = roomIterator
							.next();

					if (room.id != roomId)
						continue;

					this.devices.addAll(room.devices);
					this.devices.addAll(room.sensorDevices);
					this.devices.addAll(room.controllerDevices);

					title = floor.name + "-" + room.name;
				}
			}
		}
		this.titleText.setText(title);
		// On the first call, from selectMonitor in onCreate, the adapter does not exist yet; it is
		// built right after over this already filled list.
		if (this.deviceAdapter != null)
			this.deviceAdapter.setDevices(this.devices);
	}
 
	/**
	 * userId <= 0 picks the first monitor; otherwise it picks the monitor whose getId() equals
	 * monitorId. If none matches, currentMonitor keeps its previous value, and with none yet nothing
	 * is selected. Does nothing when the list is empty.
	 */
	private void selectMonitor(long userId, int monitorId) {
		if (this.monitors.size() > 0) {
			if (userId <= 0L) {
				currentMonitor = monitors.get(0);
			} else {
				Iterator<MonitorInfo.Monitor> iterator = monitors.iterator();

				while (iterator.hasNext()) {
					MonitorInfo.Monitor candidate = iterator
							.next();

					if (candidate.getId() != monitorId)
						continue;
					currentMonitor = candidate;
					break;
				}
			}
			if (currentMonitor == null)
				return;

			this.selectRoom(this.currentMonitor.getRoom());
			initPlayer(currentMonitor);
 
			// Login waits 500 ms on the handler instead of running inside this call; onMode
			// removes a pending loginTask before posting a new one.
			handler.postDelayed(loginTask, 500);
		}
	}

	/**
	 * Reads monitor and currentMonitor when it runs, not when posted, so a switch within the 500
	 * ms logs in to the newer pair.
	 */
	private Runnable loginTask = new Runnable() {
		@Override
		public void run() { 
			monitor.login(currentMonitor);

		}
	};

	/**
	 * Merchant 0 and 2 draw on dhSurface and merchant 1 on hslSurface, with the other surface
	 * hidden; for any other merchant value monitor stays the previous player, now stopped.
	 */
	private void  initPlayer(MonitorInfo.Monitor monitorinfo) { 
		if(monitor != null){
			monitor.stopMonitor();
		}
		
		if (monitorinfo.getMerchant() == 0) { 
			dhSurface.setVisibility(View.VISIBLE);
			hslSurface.setVisibility(View.GONE);
			if (dhVideoMonitor == null) {
				dhVideoMonitor = new DHVideoMonitor(handler, dhSurface);
				dhVideoMonitor.init();
			}
			monitor = dhVideoMonitor;

		} else if (monitorinfo.getMerchant() == 1) { 
			hslSurface.setVisibility(View.VISIBLE);
			dhSurface.setVisibility(View.GONE);
			
			if (hslVideoMonitor == null) {
				hslVideoMonitor = new HSLVideoMonitor(handler, hslSurface, this);
				hslVideoMonitor.init();
			}
			monitor = hslVideoMonitor;
		} else if (monitorinfo.getMerchant() == 2) {
			
			
			dhSurface.setVisibility(View.VISIBLE);
			hslSurface.setVisibility(View.GONE);
			if(hcVideoMonitor == null){
				hcVideoMonitor = new HCVideoMonitor(this, dhSurface,handler); 
			}
			monitor = hcVideoMonitor;
		}
		  
	}

	/**
	 * reload=true reloads from the database first. If any merchant-2 entry exists, the list is
	 * emptied and refilled on a worker thread with the EZ account's cameras (first page, up to
	 * 20). Each camera is added on the UI thread, followed by TIMER_INIT and TIMER_INIT_POPUP, so the
	 * UI thread reselects and rebuilds the popup.
	 */
	private void refreshMonitors(boolean reload) {
		if(reload) {
			monitors = new MonitorInfo(this).getMonitors();
		}
		
		boolean has = false;

		if(monitors != null){
			for (MonitorInfo.Monitor m : monitors) {
				if (m.getMerchant() == 2) {
					has =true;
					break;
				}
			}
		}
		if (has) {
			// Every database entry is dropped, not just the merchant-2 ones, once a single
			// merchant-2 entry is found.
			monitors.clear();
			// Cleared before each fetch and set again only on error 110001, so onNewIntent retries
			// only after that error.
			loginRequired = false;
			final EZOpenSDK sdk = EZOpenSDK.getInstance();
			new Thread(new Runnable() {

				@Override
				public void run() {
					
					try {
						List<EZCameraInfo> cams = sdk.getCameraList(0, 20);
						
						if(cams != null && cams.size() > 0) {
							MonitorInfo.Monitor m;
							for(EZCameraInfo cam : cams) {
								m = new MonitorInfo.Monitor();
								String uuid = Utils.getCameraId(cam.getCameraId());
								m.setMerchant(2);
								m.setUuid(uuid);
								m.setName(cam.getCameraName());
								// the list backs the popup: it grows on the UI thread, before TIMER_INIT
								final MonitorInfo.Monitor found = m;
								handler.post(new Runnable() {
									@Override
									public void run() {
										monitors.add(found);
									}
								});
								
								// Sent once per camera, so with three cameras the first monitor is
								// selected three times and the popup is built three times.
								handler.sendEmptyMessage(TIMER_INIT);
								handler.sendEmptyMessage(TIMER_INIT_POPUP);
							}
						
						}
					} catch (BaseException e) { 
						e.printStackTrace();
						// On code 110001 the flag makes the next onNewIntent call
						// refreshMonitors(true), and the SDK login page is opened.
						if(e.getErrorCode() == 110001){
							loginRequired = true;
							sdk.openLoginPage();
						}
					}
				}
			}).start();
			
			if(monitors.size() > 0) {
				currentMonitor = monitors.get(0);
			}
		}
	}
	
	
	/**
	 * Does nothing until some monitor has been selected. initPlayer chooses the player for the new
	 * merchant, and changeChannel hands it the new monitor. For merchant 0 the login is skipped
	 * when the stream endpoint is unchanged.
	 */
	private void changeMonitor(MonitorInfo.Monitor newMonitor) {
		if (currentMonitor != null) {
			
			//先确定播放器类型 
			initPlayer(newMonitor);
			
			//切换通道
			monitor.changeChannel(newMonitor); 
			
			if (newMonitor.getMerchant() == 0) {
				

				if (newMonitor.getIsP2p() == 1) {
					// For P2P, an equal key counts as the same endpoint: ip and port are copied
					// from the current monitor and the stream restarts without a login.
					if (currentMonitor.getIsP2p() == newMonitor.getIsP2p()
							&& currentMonitor.getKey().equals(
									newMonitor.getKey())) {
						newMonitor.setIp(currentMonitor.getIp());
						newMonitor.setPort(currentMonitor.getPort());
						monitor.startMonitor();
					} else {
 
						monitor.login(newMonitor);
					}
				} else {
					// For direct connections, login is skipped only when both are non-P2P and ip
					// and port both match. If either differs, login runs.
					if (currentMonitor.getIsP2p() == 0
							&& newMonitor.getIp().equals(currentMonitor.getIp())
							&& newMonitor.getPort() == currentMonitor.getPort()) {
						monitor.startMonitor();
					} else {
 
						monitor.login(newMonitor);
					}
				}

			
				// When the room changes, selectRoom also sends sendWatchRoom for the new room.
				if (currentMonitor.getRoom() != newMonitor.getRoom()) {
					this.selectRoom(newMonitor.getRoom());
				}
				// Assigned last because the checks above must read the old monitor's values.
				currentMonitor = newMonitor;
				
			}else if(newMonitor.getMerchant() == 1){
				// changeChannel has logged in to the HSL camera already
				currentMonitor = newMonitor;
			}else if(newMonitor.getMerchant() == 2){
 
				// Unlike merchant 0, merchants 1 and 2 keep the previous room's title and device
				// list.
				currentMonitor = newMonitor;
				
				monitor.login(null); 
			}
		}
	}
	
 
	
	/**
	 * Returns the SSID exactly as WifiInfo reports it, or null when there is no connection info.
	 */
	private String getWifiSsid() {
		WifiManager wm = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (wifiInfo != null) {
			return wifiInfo.getSSID(); 
			 
		}

		return null;
	}
	
	/**
	 * Builds a new popup on every call over the current monitors list. Width is half of
	 * screenWidth, so onCreate must set screenWidth first or the width is 0. Outside touch plus
	 * focus lets a tap outside close it.
	 */
	private void initSidePopup() {

		ListView lv = new ListView(this);
		monitorAdapter = new ArrayAdapter<MonitorInfo.Monitor>(
				this, android.R.layout.simple_expandable_list_item_1, monitors);

		lv.setAdapter(monitorAdapter);
		lv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		sidePopup = new PopupWindow(this);

		sidePopup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.videomonitor_sideslip_bg01));
		lv.setCacheColorHint(0xffffffff);
		sidePopup.setWidth(screenWidth / 2);
		sidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		sidePopup.setContentView(lv);
		sidePopup.setTouchable(true);
		sidePopup.setOutsideTouchable(true);
		sidePopup.setFocusable(true);
		sidePopup.setAnimationStyle(R.style.anim_video);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sidePopup.dismiss();
				if (api.isConnected()) { 
					// The position indexes monitors directly, which matches because the adapter
					// shows that same list in order.
					changeMonitor(monitors.get(position));
				} else {
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.conntion_fail);
				}
			}

		});
	}

	/**
	 * After a mode change while connected, the room is watched again unless deviceId is -1, and
	 * the current monitor's player is rebuilt.
	 */
	@Override
	public void onMode(int mode) {
		super.onMode(mode);
		if (api.isConnected()) {

			if (deviceId != -1) {
				api.sendWatchRoom(deviceId);
			}
		
			if (currentMonitor != null) { 
				initPlayer(currentMonitor);
				// initPlayer stopped the stream: log in again, as selectMonitor does
				handler.removeCallbacks(loginTask);
				handler.postDelayed(loginTask, 500);
			}
			
 
		}
	}

	@Override
	public void onNotice(int ctrlStatus, String data) {
		// The adapter is only refreshed when it exists, since it is created late in onCreate.
		super.onNotice(ctrlStatus, data);
		if (this.deviceAdapter != null)
			this.deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_monitor_back:
			this.finish();
			break;
		case R.id.btn_part:
			// The popup opens below btn_part only if there is at least one monitor; otherwise a
			// toast is shown.
			if (this.monitors.size() > 0) {
				partButton = (Button) findViewById(R.id.btn_part);
				sidePopup.showAsDropDown(partButton);
				dropDownOffset = 5;
			} else {
				ToastUtil.show(this, R.string.no_video_dev);
			}
			break;
		case R.id.btn_start_talk:
			if (monitor != null)
				monitor.startTalk();
			break;
		case R.id.btn_get_param:
			if (monitor != null)
				monitor.getAlarmSettingParams(); 
			break;
		case R.id.btn_setting_param:
			if (monitor != null)
				monitor.setAlarmSettingParams(3,1); 
			break;
		case R.id.btn_start_talk1:
			if (monitor != null)
				monitor.setWifi(getWifiSsid(), "12345679"); 
			break;



		}
	}
	boolean loginRequired = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.monitor);

		monitors = new MonitorInfo(this).getMonitors();
		// Passes false because the list was just read on the line above.
		refreshMonitors(false);
		

		hslSurface = (GLSurfaceView) this.findViewById(R.id.view_PlayWindow_hsl);
		dhSurface = (SurfaceView) this.findViewById(R.id.view_PlayWindow_dh);

		devListView = (ListView) this.findViewById(R.id.lv_monitor_dev);

		titleText = (TextView) findViewById(R.id.txt_monitor_title);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		initSidePopup();
 
		// Missing extras default to -1, and a userid of 0 or less makes selectMonitor take the
		// first monitor.
		long userid = getIntent().getLongExtra("userid", -1);
		int monitorid = getIntent().getIntExtra("monitorid", -1);
		selectMonitor(userid,monitorid);

		deviceAdapter = new DeviceControlAdapter(this, devices, true);

		devListView.setCacheColorHint(0);
		devListView.setAdapter(deviceAdapter);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.video_logining));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		// The dialog appears only when a monitor was selected; for EZ cameras currentMonitor is
		// still null here, because they arrive later.
		if(currentMonitor != null) {
			progressDialog.show();
		}
		// Watchdog: if no player message arrives within 42 s, message 103 shows a login failure.
		handler.sendEmptyMessageDelayed(103, 42000);
	}
  

	@Override
	protected void onDestroy() {
		// The active player is stopped and destroyed first. The loop then destroys the other
		// cached players and skips the active one, so nothing is destroyed twice.
		super.onDestroy();
		if (monitor != null) {
			monitor.stopMonitor();
			monitor.distroyMonitor();
		}
		for (BaseMonitor other : new BaseMonitor[] {dhVideoMonitor, hslVideoMonitor, hcVideoMonitor})
			if (other != null && other != monitor)
				other.distroyMonitor();
		// Drops queued work, including a pending loginTask, the 103 watchdog and posted camera
		// adds.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		
		// Replaces the stored intent so the getIntent call below reads the new extras.
		setIntent(intent);
		// a camera alarm (HSLAlarmReceiver) while this screen is open plays that camera in the popup
		if (intent.getLongExtra("userid", -1) > 0) {
			Intent popup = new Intent(this, VideoMonitorAtyDialog.class);
			popup.putExtras(intent);
			startActivity(popup);
		}
		if(loginRequired){
			refreshMonitors(true);
		}
		
		// A new intent with merchant 2 restarts the merchant-2 player on currentMonitor, but only
		// while some player is active and that player exists.
		if(this.getIntent().getIntExtra("merchant", -1)  == 2){
			if(monitor != null){
				if(hcVideoMonitor != null)
				{
					hcVideoMonitor.changeChannel(currentMonitor);
					hcVideoMonitor.startMonitor();
				}
				
			}
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the stream after returning to the screen only while the api is connected;
		// otherwise a toast is shown.
		if (api.isConnected()) {
			if (monitor != null) {
				monitor.startMonitor();
			}
		} else {
			ToastUtil.show(this, R.string.conntion_fail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, with the initial deviceId if no room was chosen yet.
		this.api.sendWatchRoom(this.deviceId);
	}

 
	ProgressDialog progressDialog;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message except the two timer codes counts as an answer from a player: it cancels
			// the 103 watchdog and closes the login dialog.
			if(msg.what != TIMER_INIT && msg.what != TIMER_INIT_POPUP){
				handler.removeMessages(103);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			switch (msg.what) {

			case TIMER_INIT_POPUP: 
				initSidePopup();
				break;
			case TIMER_INIT:
				selectMonitor(0,0);
				break;
			case HSLVideoMonitor.HSL_WHAT: // 海视连
				switch (msg.arg1) {
				case 100:
					ToastUtil.show(VideoMonitorActivity.this, R.string.video_hsl_online);
					hslSurface.setBackgroundDrawable(null);
					// Status 100 (online) clears the placeholder background and starts the stream;
					// the other arg1 values only show a toast.
					monitor.startMonitor();
					break;
				case 9:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_Offline);
					break;
				case 0:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_connecting);
					break;
				case 1:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_wrong);
					break;
				case 101:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_error);
					break;

				case 10:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_time_out);

					break;
				case 5:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_invalid_id);

					break;
				case 11:
					ToastUtil.show(VideoMonitorActivity.this,
							R.string.video_hsl_disconnect);

					break;
				case BaseMonitor.login_fail:
					ToastUtil.show(VideoMonitorActivity.this, R.string.login_fail);
					break;
				}
				break;
			case 103:
				ToastUtil.show(VideoMonitorActivity.this, R.string.login_fail); 
				break;
			// Same 110001 code that refreshMonitors handles, here arriving as msg.what; it opens
			// the SDK login page.
			case 110001:
				EZOpenSDK.getInstance().openLoginPage(); 
				break;
			case 361012: 
			case 400121:
				ToastUtil.show(VideoMonitorActivity.this,
						R.string.video_hsl_Offline);
				break;
			case DHVideoMonitor.DH_WHAT:
				// Here arg1 login_fail means login failed, and login_success starts the stream only while the api
				// is connected.
				if (msg.arg1 == BaseMonitor.login_fail) {
					ToastUtil.show(VideoMonitorActivity.this, R.string.login_fail);
				} else if(msg.arg1 == BaseMonitor.login_success){
					if (api.isConnected()) { 
						dhSurface.setBackgroundDrawable(null);
						monitor.startMonitor();
					} else {
						ToastUtil.show(VideoMonitorActivity.this,
								R.string.conntion_fail);
					}
				}
				break;
			case 102:
				// Only clears the placeholder background of the shared surface.
				dhSurface.setBackgroundDrawable(null);
				break;
			} 
		}
	};
	   
}
