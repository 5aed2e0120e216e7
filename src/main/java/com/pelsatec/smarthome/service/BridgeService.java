/*
 * Connects a native camera SDK to the app: when the app targets an API level below 23, creation
 * initializes DeviceSDK, registers this service as its callback and search-callback object, and
 * logs in the stored monitors through the binder. Native callbacks then go to static listeners set
 * from elsewhere. Audio goes to both the play and recorder listeners, and device events go to the
 * status listener. Alarm callbacks are matched to a monitor id through the handle map and
 * rebroadcast as intents. The handle map is written only by loginMonitors and read only by
 * CallBack_AlarmMessage.
 */
package com.pelsatec.smarthome.service;

import android.app.Service;
import android.bluetooth.BluetoothClass;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelsatec.smarthome.player.hsl.DeviceStatusListener;
import com.pelsatec.smarthome.player.hsl.HSLVideoMonitor;
import com.pelsatec.smarthome.player.hsl.PlayListener;
import com.pelsatec.smarthome.player.hsl.RecorderListener;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import hsl.p2pipcam.nativecaller.DeviceSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeService extends Service {
	
	/**
	 * One binder instance is returned to every client; onCreate also casts it back to call
	 * loginMonitors directly.
	 */
	private final IBinder binder = new LocalBinder();
	
	// monitor id -> native handle returned by login
	private Map<Integer, Integer> monitorHandles = new HashMap<Integer, Integer>();
	
	/**
	 * The listeners are static, so any service instance shares them and they outlive a single
	 * bind; a null listener means that callback is dropped.
	 */
	private static DeviceStatusListener deviceStatusListener;
	private static PlayListener playListener;
	private static RecorderListener recorderListener;
	
	/**
	 * Static and null until the first loginMonitors call, which replaces it with a fresh list from
	 * MonitorInfo.
	 */
	public static List<MonitorInfo.Monitor> monitors;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All SDK setup and the monitor login run only below API level 23; otherwise the service
		// starts with no SDK session and an empty handle map.
		if(getApplicationInfo().targetSdkVersion<23)
		{
			DeviceSDK.initLib();
			DeviceSDK.initialize("");
			DeviceSDK.setCallback(this);
			DeviceSDK.initSearchDevice();
			DeviceSDK.setSearchCallback(this);
			DeviceSDK.networkDetect();
			((BridgeService.LocalBinder)binder).loginMonitors();
		}
	}
	
	@Override
	public void onDestroy() {
		DeviceSDK.unInitSearchDevice();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
		BridgeService.deviceStatusListener = deviceStatusListener;
	}

	public static void setPlayListener(PlayListener playListener) {
		BridgeService.playListener = playListener;
	}

	/**
	 * Unlike the other two setters this is an instance method, yet it still writes the static
	 * field.
	 */
	public void setRecorderListener(RecorderListener recorderListener) {
		BridgeService.recorderListener = recorderListener;
	}

	public void CallBack_SnapShot(long nHandle, byte[] bytes, int len) {}

	/**
	 * Each PCM buffer goes to the play listener first and then to the recorder listener, so both
	 * receive the same audio.
	 */
	public void callBackAudioData(long nHandle, byte[] pcm, int len) {
		if (playListener != null) {
			playListener.callBackAudioData(nHandle, pcm, len);
		}
		if (recorderListener != null) {
			recorderListener.callBackAudioData(nHandle, pcm, len);
		}
	}

	public void CallBack_VideoData(long nHandle, byte[] mContext, int len, int isKey) {
	}

	public void CallBack_SetParam(long nHandle, long ParamID, int result) {
	}

	public void CallBack_GetParam(long nHandle, long ParamID, String Value) {
	}

	public void CallBack_RecordPlayPos(long nHandle, int pos) {
	}

	public void CallBack_P2PMode(long nHandle, int mode) {
	}

	public void CallBack_RecordFileList(long nHandle, int nIndex, String stRecord, String rf, int len) {
	}

	public void CallBack_Event(long nHandle, long event) {
		// The narrowing cast keeps only the low 32 bits of the event code.
		int nevent = (int) event;
		if(deviceStatusListener!=null)deviceStatusListener.receiveDeviceStatus(nHandle, nevent);
	}

	public void CallBack_AlarmMessage(long nHandle, int msgType) {
		// broadcast the alarm for the monitor logged in under this handle
		for(Integer id : monitorHandles.keySet())
		{
			// The stored int handle is unboxed and widened to long for the comparison; only the
			// first monitor with a matching handle gets a broadcast.
			if(nHandle == monitorHandles.get(id))
			{
				Intent intent = new Intent();
        		// The extras carry the long handle and the Integer monitor id; msgType is not put
        		// into the intent.
        		intent.putExtra("userid", nHandle);
        		intent.putExtra("monitorid", id);
        		intent.setAction("com.pelsatec.smarthome.hsl");
        		this.sendBroadcast(intent);
				break;
			}
		}
	}

	public void CallBack_SearchDevice(String strDevID, String strDevIP, String strDevMAC, String strDevName, int nDevPort, int nIsExist) {
	}
	
	public void VideoData(long nHandle, byte[] bytes, int len, int time, int width, int height, int isKey)
	{
	}
	
	public class LocalBinder extends Binder {
		
		/**
		 * Clears the map first so handles from an earlier login don't linger. Only monitors with
		 * merchant 1 are logged in, each handle is narrowed to int, and a repeated getId keeps
		 * the last handle. This also replaces the static monitors list.
		 */
		public void loginMonitors()
		{
			monitorHandles.clear();
			HSLVideoMonitor hslVideoMonitor = new HSLVideoMonitor();
			monitors = new MonitorInfo(BridgeService.this).getMonitors();
			for(MonitorInfo.Monitor monitor : monitors)
			{
				if(monitor.getMerchant() == 1)
				{
					int nHandle = (int) hslVideoMonitor.login(monitor);
					monitorHandles.put(monitor.getId(), nHandle);
				}
			}
		}
		
	}
	
	public void showNotification(String message, BluetoothClass.Device device, int monitorid) {
    }
	
}
