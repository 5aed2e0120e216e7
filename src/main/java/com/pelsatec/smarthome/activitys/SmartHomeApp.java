/*
 * Holds application-wide state. Floors, scenes, security alarms and time schedules are read from
 * their database classes on first request and cached. clearCaches drops them together, so the next
 * getter call reads again. The class also owns the single MediaPlayer for alert sounds, a
 * MAC-to-name map parsed from JSON, and the error-code strings. onCreate sets up the EZVIZ SDK,
 * push and crash reporting and starts two services.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.service.JRService;
import com.pelsatec.smarthome.sqlite.FloorInfo;
import com.pelsatec.smarthome.sqlite.SceneInfo;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;
import com.pelsatec.smarthome.sqlite.TimeManageInfo;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.videogo.constant.Config;
import com.videogo.openapi.EZOpenSDK;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SmartHomeApp extends MultiDexApplication {

	/** appKey */
	public static String appKey = "YOUR_EZVIZ_APP_KEY";
	/** openApiUrl */
	public static String openApiUrl = "https://open.ys7.com";
	/** authUrl */
	public static String authUrl = "https://auth.ys7.com";
	
	public UserInfo.SessionUser sessionUser;

	/** 通信列表 */
	public HashMap<String, String> deviceNames = new HashMap<String, String>();

	public String alarmText = null;
	
	/**
	 * Milliseconds since the epoch, written when SecurityFragment shows its password dialog; 0
	 * until then.
	 */
	public long lastActivityTime = 0;

	public PushManager pushManager;
	
	private List<FloorInfo.Floor> floors;

	private MediaPlayer player;

	private List<SceneInfo.Scene> scenes;

	private List<SecurityAlarmModelInfo.SecurityAlarm> securityAlarms;

	private List<TimeManageInfo.TimeManage> timeManages;

	private String[] errorCodes;
	
	/**
	 * 获取楼层缓存
	 * 
	 * @return 缓存数据
	 */
	public List<FloorInfo.Floor> getFloors() {
		// Read once; the same list object is returned until clearCaches sets the field to null.
		if (floors == null) {
			FloorInfo db = new FloorInfo(this);
			floors = db.getFloors();
		}
		return floors;
	}

	public void showErrorCode(int errorCode) {
		// Code 0 shows nothing; other codes index the error_code array loaded in onCreate, so a
		// code past its end throws.
		if (errorCode != 0) {
			ToastUtil.show(this, errorCodes[errorCode]);
		}
	}


	/**
	 * 设置通信名字列表
	 * 
	 * @param json
	 *            data
	 */
	public void updateDeviceNames(String json) {
		// Cleared first, so if parsing fails the map holds only the entries read before the bad
		// element; a repeated mac keeps the later name.
		deviceNames.clear();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				deviceNames.put(object.getString("mac"), object.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取场景缓存
	 * 
	 * @return 缓存数据
	 */
	public List<SceneInfo.Scene> getScenes() {
		if (scenes == null) {
			SceneInfo db = new SceneInfo(this);
			scenes = db.getScenes();
		}
		return scenes;
	}

	public void playSound(int resid) {
		try {
			// Only one player exists; starting a new sound stops and releases the previous one,
			// even a looping alert.
			if (player != null) {
				stopSound();
			}
			player = MediaPlayer.create(this, resid);
			switch (resid) {
			// These sounds loop until stopSound is called; all others play once.
			case R.raw.rq:
			case R.raw.yg:
			case R.raw.hw:
			case R.raw.out:
			case R.raw.help:
				player.setLooping(true);
				break;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Only non-looping players finish and release themselves here.
					if (!mediaPlayer.isLooping()) {
						player.release();
						player = null;
					}
				}
			});
			player.start();
		} catch (Exception e) {
			System.out.println(e.getMessage() + ":start MediaPlayer");
		}
	}

	/**
	 * 获取安防报警缓存
	 * 
	 * @return 缓存数据
	 */
	public List<SecurityAlarmModelInfo.SecurityAlarm> getSecurityAlarms() {
		if (securityAlarms == null) {
			SecurityAlarmModelInfo db = new SecurityAlarmModelInfo(this);
			securityAlarms = db.getAlarmModels();
		}
		return securityAlarms;
	}

	/**
	 * 获取定时管理缓存
	 * 
	 * @return 缓存数据
	 */
	public List<TimeManageInfo.TimeManage> getTimeManages() {
		if (timeManages == null) {
			TimeManageInfo db = new TimeManageInfo(this);
			timeManages = db.getTimeManages();
		}
		return timeManages;
	}

	/**
	 * 清理缓存
	 */
	public void clearCaches() {
		// Lists already handed to callers are not changed; only later getter calls read fresh
		// data.
		floors = null;
		scenes = null;
		securityAlarms = null;
		timeManages = null;
	}

	/**
	 * 获取当前用户
	 * 
	 * @return SessionUser
	 */
	public UserInfo.SessionUser getSessionUser() {
		// Only the first stored user is checked; if it is not current, sessionUser keeps its
		// earlier value, which may be null.
		List<UserInfo.SessionUser> sessionUsers = new UserInfo(this).getAllUsers();
		if (sessionUsers.size() > 0 && sessionUsers.get(0).getUserCurrent() == 1) {
			sessionUser = sessionUsers.get(0);
		}
		return sessionUser;
	}

	public void stopSound() {
		try {
			if (player != null) {
				// stop only applies while playing, but release always runs so the player is freed
				// in both cases.
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage() + ":stop MediaPlayer");
		}
	}

	/**
	 * 退出前释放资源
	 */
	public void release() {
		stopSound();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Config.LOGGING = true;
		EZOpenSDK.initLib(this, appKey, "");
		JPushInterface.init(this);
		pushManager = new PushManager(this);
		Intent bridgeService = new Intent(this, BridgeService.class);
		startService(bridgeService);
		Intent jrService = new Intent(this, JRService.class);
		startService(jrService);
		// showErrorCode depends on this array, so it can only be used after onCreate.
		errorCodes = getResources().getStringArray(R.array.error_code);
		// bugly code getApplicationContext当前应用程序上下文
		// 第3个参数为SDK调试模式开关
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
}
