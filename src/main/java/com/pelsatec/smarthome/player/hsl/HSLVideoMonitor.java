/*
 * Controls a P2P IP camera through native DeviceSDK calls keyed by the userid that login gets from
 * createDevice. init starts BridgeService, registers this object for its status and playback
 * callbacks, and builds the recorder, audio buffer, audio player and GL renderer. startMonitor
 * then binds the renderer and starts the stream on an AsyncTask. Incoming audio is queued for
 * AudioPlayer, and microphone data is sent to the device as talk data. Drags and pinches set a PTZ
 * action code that controlAngle sends, and settings go to the device as JSON through
 * setDeviceParam. Status for the current userid is forwarded to the handler as HSL_WHAT messages.
 */
package com.pelsatec.smarthome.player.hsl;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.pelsatec.smarthome.player.BaseMonitor;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomAudioRecorder;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

import org.json.JSONException;
import org.json.JSONObject;

public class HSLVideoMonitor implements View.OnTouchListener,BaseMonitor, DeviceStatusListener,MyRender.RenderListener,PlayListener, CustomAudioRecorder.AudioRecordResult{

	/**
	 * The what value for both status messages and login-failure messages.
	 */
	public static final int HSL_WHAT = 1;

	private GLSurfaceView glSurfaceView;

	private Context mContext;

	private Handler handler;

	/**
	 * -1 before login, and afterwards the createDevice result, which may be non-positive;
	 * changeChannel(long) sets it directly. Every SDK call and callback filter uses it.
	 */
	private long userid = -1l;

	/**
	 * stopTalk reads it to decide whether to resume listening; no code in this class changes it.
	 */
	private boolean isAudio = true;
	/**
	 * Flipped on each startTalk call, so successive calls alternate between starting and ending
	 * talk.
	 */
	private boolean isStartTalk = false;
	private boolean isZoom = false;

	private float intStartX = 0f;
	private float intStartY = 0f;
	private float oldDist = 0f;

	/**
	 * Drag threshold in pixels; unlike speed in the EZVIZ class, it is not sent to the device.
	 */
	private int speed = 2;//旋转速度
	/**
	 * The current PTZ code, where -1 means nothing was started in this gesture; controlAngle maps
	 * the even codes 0, 2, 4 and 6 to the next odd code on release.
	 */
	private int action = -1;


	/**
	 * Filled by callBackAudioData and read by audioPlayer.
	 */
	private CustomBuffer audioBuffer;

	private AudioPlayer audioPlayer;
	private CustomAudioRecorder audioRecorder;
	private MyRender myRender;

	private MonitorInfo.Monitor mMonitor;

	/**
	 * Leaves handler, context and surface null.
	 */
	public HSLVideoMonitor() {
	}

	public HSLVideoMonitor(Handler handler, GLSurfaceView glSurfaceView, Context mContext) {
		this.handler = handler;
		this.mContext = mContext;
		this.glSurfaceView = glSurfaceView;
		this.glSurfaceView.setOnTouchListener(this);
	}

	private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void startMonitor() {
		// Stream start and parameter setup run off the calling thread.
		new LoadTask().execute();
	}

	@Override
	public void stopMonitor() {
		distroyMonitor();
	}

	@Override
	public void distroyMonitor() {
		// Device audio stops first, then the local buffer and player, then the video stream, then
		// the recorder.
		DeviceSDK.stopPlayAudio(userid);
		audioBuffer.ClearAll();
		audioPlayer.AudioPlayStop();
		DeviceSDK.stopPlayStream(userid);
		//停止采样
		audioRecorder.releaseRecord();
	}

	@Override
	public void getAlarmSettingParams() {
		// The request is asynchronous, and nothing comes back from this call.
		DeviceSDK.getDeviceParam(userid, 8216);
	}

	@Override
	public void init() {
		// 仅当应用的 targetSdkVersion 低于 23 时才初始化服务和播放组件
		if (mContext.getApplicationInfo().targetSdkVersion < 23) {
			final Intent intent = new Intent(mContext, BridgeService.class);
			mContext.startService(intent);
			BridgeService.setDeviceStatusListener(this);
			BridgeService.setPlayListener(this);
			// The recorder delivers microphone data to AudioRecordData, and audioPlayer reads the
			// buffer that callBackAudioData fills.
			audioRecorder = new CustomAudioRecorder(this);
			audioBuffer = new CustomBuffer();
			audioPlayer = new AudioPlayer(audioBuffer);
			myRender = new MyRender(glSurfaceView);
			myRender.setListener(this);
			// GLSurfaceView allows setRenderer only once, so init must run only once for each
			// view.
			glSurfaceView.setRenderer(myRender);

		}
	}

	@Override
	public void initComplete(int size, int width, int height) {

	}

	@Override
	public long login(MonitorInfo.Monitor mMonitor) {
		this.mMonitor = mMonitor;
		// A positive id means the device was created, and only then is it opened. Otherwise the
		// handler gets HSL_WHAT with arg1 login_fail.
		userid = DeviceSDK.createDevice("admin", "", "", 0, mMonitor.getUuid(), 1);
		System.out.println("userid:"+userid+">monitor:"+mMonitor.getName());
		if(userid>0){
			DeviceSDK.openDevice(userid);
		}else{
			if(handler!=null){
				Message msg = handler.obtainMessage(HSL_WHAT, login_fail, 0);
				handler.sendMessage(msg);
			}
		}
		// Non-positive ids are returned too, so the caller can detect a failure.
		return userid;
	}

	@Override
	public void logout() {

	}

	@Override
	public void openAudio() {
		// Clears stale packets before local playback and device audio start.
		audioBuffer.ClearAll();
		audioPlayer.AudioPlayStart();
		DeviceSDK.startPlayAudio(userid, 1);
	}

	@Override
	public void setAlarmSettingParams(int number, int action) {
		JSONObject jsonObject = new JSONObject();
		try {
			// number picks the alarm fields. With number 2 and action 3 the result is motion_armed
			// 1 and sensitivity 2, but number 3 with action 3 gives sensitivity 3. Numbers outside
			// 0 to 5 add no field.
			switch (number) {
				case 0:
					jsonObject.put("alarm_audio", action);// 音频开关
					break;
				case 1:
					jsonObject.put("alarm_temp", action);// 开关
					break;
				case 2:
					if (action == 0) {
						jsonObject.put("motion_armed", action);// 关闭
					} else {
						jsonObject.put("motion_armed", 1);// 开启
						jsonObject.put("motion_sensitivity", action - 1);// 等级
					}

					break;
				case 3:
					jsonObject.put("alarm_temp", action);// 开关
					jsonObject.put("alarm_audio", action);// 音频开关
					jsonObject.put("input_armed", action);// IO报警开关
					jsonObject.put("oin_level", action);// 触发电平
					if (action == 0) {
						jsonObject.put("motion_armed", action);// 关闭
					} else {
						jsonObject.put("motion_armed", 1);// 开启
						jsonObject.put("motion_sensitivity", action);// 等级
					}

					break;
				case 4:
					jsonObject.put("input_armed", action);// IO报警开关
					break;
				case 5:
					jsonObject.put("oin_level", action);// 触发电平
					break;

			}
			// Every call sends all 21 schedule slots as -1.
			jsonObject.put("schedule_fri_0", -1);
			jsonObject.put("schedule_fri_1", -1);
			jsonObject.put("schedule_fri_2", -1);
			jsonObject.put("schedule_mon_0", -1);
			jsonObject.put("schedule_mon_1", -1);
			jsonObject.put("schedule_mon_2", -1);
			jsonObject.put("schedule_sat_0", -1);
			jsonObject.put("schedule_sat_1", -1);
			jsonObject.put("schedule_sat_2", -1);
			jsonObject.put("schedule_sun_0", -1);
			jsonObject.put("schedule_sun_1", -1);
			jsonObject.put("schedule_sun_2", -1);
			jsonObject.put("schedule_thu_0", -1);
			jsonObject.put("schedule_thu_1", -1);
			jsonObject.put("schedule_thu_2", -1);
			jsonObject.put("schedule_tue_0", -1);
			jsonObject.put("schedule_tue_1", -1);
			jsonObject.put("schedule_tue_2", -1);
			jsonObject.put("schedule_wed_0", -1);
			jsonObject.put("schedule_wed_1", -1);
			jsonObject.put("schedule_wed_2", -1);

			// The send is inside the try, so a JSON error skips it.
			DeviceSDK.setDeviceParam(userid, 8215, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setWifi(String ssid, String pwd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("authtype", 4);
			jsonObject.put("channel", 1);
			jsonObject.put("ssid", ssid);
			jsonObject.put("wpa_psk", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The send is outside the try, so it still runs if a put failed.
		DeviceSDK.setDeviceParam(userid, 8210, jsonObject.toString());

	}

	@Override
	public void setWifi(int connectFlag, String userEssid, String userPsw,
			String userIP, String userNetMark, String userGateway, String mainDNS,
			String deputyDNS) {


	}

	@Override
	public void setSetOrRun(int number) {
		// The number is sent as the PTZ code without the release mapping.
		action = number;
		controlAngle(0,false);

	}

	@Override
	public void updateUser(String user3, String pwd3, String user1, String pwd1, String user2, String pwd2) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user3",user3);
			jsonObject.put("pwd3", pwd3);
			jsonObject.put("user1", user1);
			jsonObject.put("pwd1", pwd1);
			jsonObject.put("user2", user2);
			jsonObject.put("pwd2", pwd2);
			DeviceSDK.setDeviceParam(userid, 8194, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void changeChannel(MonitorInfo.Monitor monitor) {
		// Replaces userid with a new createDevice result and opens that device.
		login(monitor);
	}

	/**
	 * Switches to an existing id without creating or opening a device.
	 */
	public void changeChannel(long uid) {
		this.userid = uid;

	}

	@Override
	public void closeAudio() {
		DeviceSDK.stopPlayAudio(userid);
		audioBuffer.ClearAll();
		audioPlayer.AudioPlayStop();
	}

	@Override
	public void startTalk() {
		if (!isStartTalk) {
			// Device playback is stopped while talk runs; after this sequence, talk and recording
			// are both on.
			DeviceSDK.stopPlayAudio(userid);
			audioBuffer.ClearAll();
			audioPlayer.AudioPlayStop();
			DeviceSDK.startTalk(userid);

			audioRecorder.StartRecord();
			DeviceSDK.stopTalk(userid);
			audioRecorder.StopRecord();
			DeviceSDK.startTalk(userid);
			audioRecorder.StartRecord();


		} else {
			stopTalk();
		}
		isStartTalk = !isStartTalk;
	}

	@Override
	public void stopTalk() {
		// Ends the talk, then resumes listening.
		DeviceSDK.stopTalk(userid);
		audioRecorder.StopRecord();
		// Playback restarts only when isAudio is true.
		if (isAudio) {
			audioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			DeviceSDK.startPlayAudio(userid, 1);
		}

	}

	@Override
	public void controlAngle(int direction,boolean touch) {
		// 松手时将当前动作转换为对应的停止命令
		if(touch){
			// The action field picks the command, not direction. A left drag sets 4, so release
			// sends 5; a pinch-out also sets 4 and sends 5; a pinch-in sets 5, which passes
			// through unchanged.
			switch (action) {
				case 0:
					action = 1;
					break;
				case 2:
					action = 3;
					break;
				case 4:
					action = 5;
					break;
				case 6:
					action = 7;
					break;
				default:
					break;
			}

		}
		System.err.println("-====================action："+action);
		// Sent for both start and stop calls.
		DeviceSDK.ptzControl(userid, action);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
			isZoom = false;
			// With action reset, a tap without a move sends nothing on release.
			action = -1;
			intStartX = event.getRawX();
			intStartY = event.getRawY();
			break;
    case MotionEvent.ACTION_MOVE:
        // A pinch only records the code; the command is sent on release.
        if (isZoom) {
            float newDist = spacing(event);
            if (newDist > oldDist + 2) {
                oldDist = newDist;
                action = 4;
            } else if (newDist < oldDist - 2) {
                oldDist = newDist;
                action = 5;
            }
        } else {
            int offsetX = (int) (event.getRawX() - intStartX);
            int offsetY = (int) (event.getRawY() - intStartY);
            // Right drag gives 6, left 4, down 2, up 0. From (50,50) to (50,40) offsetY is -10,
            // below -2 and larger in size than offsetX 0, so action 0 is sent.
            if (offsetX > speed && offsetX > Math.abs(offsetY)) {
            		action = 6;
            		controlAngle(action,false);
            } else if (offsetX < -speed && Math.abs(offsetX) > Math.abs(offsetY)) {
            		action = 4;
            		controlAngle(action,false);
            } else if(offsetY > speed && offsetY > Math.abs(offsetX)){
            		action = 2;
            		controlAngle(action,false);
            } else if(offsetY < -speed && Math.abs(offsetY) > Math.abs(offsetX)){
            		action = 0;
            		controlAngle(action,false);
            }
            // Per-event baseline, so each qualifying move sends again.
            intStartX = event.getRawX();
            intStartY = event.getRawY();
        }
        break;
    case MotionEvent.ACTION_UP:
        // a tap with no move has no action to stop
        if (action != -1)
            controlAngle(0, true);// 发送停止命令
        break;
    case MotionEvent.ACTION_POINTER_1_DOWN:
        isZoom = true;
        oldDist = spacing(event);
        break;
    case MotionEvent.ACTION_POINTER_UP:
        isZoom = false;
        break;
    }
    return true;
	}

	@Override
	public void receiveDeviceStatus(long userId, int status) {
		// Status for other device ids is ignored.
		if ((userid == userId)&&(handler!=null)) {
			Message msg = handler.obtainMessage(HSL_WHAT, status, 0);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void cameraGetParamsResult(long userId, String params) {
		System.out.println(params+":cameraParams>"+"cameraGetParamsResult");
		
	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userId, String params) {
		System.out.println(params+":params>"+"smartAlarmCodeGetParamsResult");
		
	}

	@Override
	public void smartAlarmNotify(long userId, String message) {
		System.out.println(message+":message>"+"smartAlarmNotify");
		
	}

	@Override
	public void AudioRecordData(byte[] data, int length) {
		DeviceSDK.SendTalkData(userid, data, length);
	
	}

	@Override
	public void takePicture(byte[] rgbdata, int height, int width) {
		
	}

	@Override
	public void callBackAudioData(long userId, byte[] buffer, int length) {
		// Audio for other devices is dropped, and so is audio that arrives while the player is not
		// playing.
		if (userId == userid) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = length;
			head.startcode = 0xff00ff;
			data.head = head;
			data.data = buffer;
			if (audioPlayer.isAudioPlaying()) {
				audioBuffer.addData(data);

			}
		}
	
	}

	@Override
	public void callBackVideoData(long userId, byte[] videobuffer, int h264Data, int len) {
		System.out.println(videobuffer+":data>"+"callBackVideoData");
		
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The renderer is set before the stream starts; userid is read when the task runs.
			DeviceSDK.setRender(userid, myRender);
			DeviceSDK.startPlayStream(userid, 10, 1);
			try {
				// Both setDeviceParam calls are in one try, so a JSON error in the first skips
				// both.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("param", 13);
				jsonObject.put("value", 1024);
				DeviceSDK.setDeviceParam(userid, 8230, jsonObject.toString());

				JSONObject jsonObject3 = new JSONObject();
				jsonObject3.put("param", 6);
				jsonObject3.put("value", 15);
				DeviceSDK.setDeviceParam(userid, 8230, jsonObject3.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}


	}
}
