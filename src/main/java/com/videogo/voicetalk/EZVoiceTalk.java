/*
 * Runs a two-way voice-talk session with a device over one of two remote channels, a CAS session
 * for real-play types 1 and 4 or a TTS talk for types 2 and 3. A start method first opens the
 * remote channel, whose reply fixes the codec fields in mAudioCodecParam. It then sets up the
 * audio engine with this object as its callback target, and undoes both steps if any of them
 * fails. Local data handed to onRecordDataCallBack goes out through sendVoiceData, and remote data
 * goes through processRemoteVoiceData into the engine. A one-second watchdog and the message
 * callbacks restart the talk on a single-thread executor up to two times, then report errors
 * through the Handler. The flags mStoped, mIsTalking and mCmdType are read by callbacks on other
 * threads.
 */
package com.videogo.voicetalk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.TTSClient.TTSClient;
import com.hik.TTSClient.TTSClientCallback;
import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngineCallBack;
import com.hikvision.audio.b;
import com.videogo.camera.CameraInfoEx;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.TTSClientSDKException;
import com.videogo.main.AppManager;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EZVoiceTalk implements CASClientCallback, TTSClientCallback,
		AudioEngineCallBack.a, AudioEngineCallBack.b,
		AudioEngineCallBack.d {

	private static final String TAG = "EZVoiceTalk";
	/**
	 * Counts one-second watchdog ticks with no remote voice; because the first tick runs at once
	 * and the check is strictly greater, the restart comes on the 11th tick, about ten seconds
	 * after the last remote frame.
	 */
	private static final int VOICE_CONNECT_TIMEOUT = 10;

	private AudioCodecParam mAudioCodecParam = null;
	private b mAudioEngine = null;
	private boolean mIsTalking = false;
	private CASClient mCASClient = null;
	private TTSClient mTTSClient = null;
	/**
	 * -1 means no CAS session is open; startCasVoiceCom creates one only when the value is -1, and
	 * stopCasVoiceCom sets it back.
	 */
	private int mSessionHandle = -1;
	/**
	 * 0 means no TTS talk exists; startTtsVoiceCom and stopTtsVoiceCom keep to that rule.
	 */
	private int mTTSHandle = 0;
	/**
	 * 1 or 4 routes everything through the CAS client, and 2 or 3 through the TTS client;
	 * sendVoiceData and the restart task branch on this value.
	 */
	private int mRealPlayType = 0;
	private Handler mHandler = null;
	/**
	 * Holds 16896 or 16897; while it is 16897, outgoing frames are zeroed, and volume is reported
	 * only while it is 16896.
	 */
	private int mCmdType = 16897;
	/**
	 * Last command type actually sent; each start resets it to 0 so that the next frame counts as
	 * a change.
	 */
	private int mCurrentCmdType = 0;
	/**
	 * Set from outside through setStopStatus; start methods check it between steps, and every
	 * callback ignores input while it is true.
	 */
	private boolean mStoped = false;
	private CameraInfoEx mCameraInfoEx = null;
	private DeviceInfoEx mDeviceInfoEx = null;
	private ST_STREAM_INFO mStreamInfo = null;
	private String mTTSUrl = null;
	private boolean mReportTalkVolume = false;
	/**
	 * Flips on every capture callback, so only every other frame is measured.
	 */
	private boolean mProcessAudio = true;
	private ExecutorService mSingleThreadExecutor = null;

	private EZVoiceTalkManager voiceTalkManager = null;
	/**
	 * Restarts since the last remote frame; processRemoteVoiceData clears it, the restart task
	 * raises it, and once it reaches 2 errors are reported instead of retried.
	 */
	private int mRetryCount = 0;
	private Context mContext = null;

	private PlayTimeInfo mPlayTimeInfo = null;

	private Timer mReconnTimer = null;
	private TimerTask mReconnTimerTask = null;
	private int mReconn = 0;

	private Timer mUpdateTimer = null;
	private TimerTask mUpdateTimerTask = null;

	/**
	 * Fixed 252-byte frame sent by the update timer; sendVoiceData may zero it in place.
	 */
	private byte[] data = new byte[252];
	private int len = 252;

	/**
	 * Takes the shared clients from AppManager and sets default codec fields; getCasAudioCodecType
	 * or getTtsAudioCodecType overwrites them once the remote channel reports its encode type.
	 */
	public EZVoiceTalk(Context context, EZVoiceTalkManager manager) {
		mContext = context;
		voiceTalkManager = manager;
		mCASClient = AppManager.getInstance().getCASClientSDKInstance();
		mTTSClient = AppManager.getInstance().getTTSClientSDKInstance();

		mAudioCodecParam = new AudioCodecParam();
		mAudioCodecParam.a = 2;
		mAudioCodecParam.b = 2;
		mAudioCodecParam.c = 8000;
		mAudioCodecParam.d = 2;
		mAudioCodecParam.e = 32000;
		mAudioCodecParam.f = 100;

		mAudioEngine = new b(3);

		mPlayTimeInfo = new PlayTimeInfo();
	}

	public PlayTimeInfo getPlayTimeInfo() {
		return mPlayTimeInfo;
	}

	public void setReportTalkVolume(boolean reportVolume) {
		mReportTalkVolume = reportVolume;
	}

	/**
	 * Bad input is rejected with code 400025, whether talk is already running, there is no camera,
	 * or the play type is not 1 or 4. The channel is opened before the engine is configured, so
	 * the engine receives the codec fields chosen by the device reply.
	 */
	public void startCasVoiceTalk(final CameraInfoEx cameraInfoEx,
			final DeviceInfoEx deviceInfoEx, final ST_STREAM_INFO streamInfo,
			int realPlayType) throws CASClientSDKException, InnerException {
		if (mIsTalking) {
			throw new InnerException("mIsTalking is true", 400025);
		}
		if (cameraInfoEx == null) {
			throw new InnerException("cameraInfoEx == null", 400025);
		}
		if (realPlayType != 1 && realPlayType != 4) {
			throw new InnerException("realPlayType is " + realPlayType, 400025);
		}
		mCameraInfoEx = cameraInfoEx;
		mDeviceInfoEx = deviceInfoEx;
		mRealPlayType = realPlayType;
		mStreamInfo = streamInfo;
		// Devices whose support-talk value is 1 start with 16896 and keep it, because
		// setVoiceTalkStatus ignores them; all other devices start muted at 16897.
		if (mDeviceInfoEx.getSupportTalk() == 1) {
			mCmdType = 16896;
		} else {
			mCmdType = 16897;
		}
		mCurrentCmdType = 0;
		int nRet = 0;
		// If a stop arrives between steps, the method returns quietly and mIsTalking stays false.
		if (mStoped) {
			return;
		}
		startCasVoiceCom();
		if (mStoped) {
			return;
		}

		if (mAudioEngine == null) {
			throw new InnerException("AudioEngine not init", 400029);
		}
		// Each engine failure closes the engine and the CAS session before throwing: 400027 for
		// this first call, 400026 for the steps logged as startRecord and 400016 for those logged
		// as startPlay.
		nRet = mAudioEngine.a();
		if (nRet != 0) {
			closeAudioEngine();
			stopCasVoiceCom();
			throw new InnerException(String.valueOf(nRet), 400027);
		}
		LogUtil.infoLog(TAG, "startCasVoiceTalk setAudioParam");
		mAudioEngine.a(mAudioCodecParam,
				1);
		LogUtil.infoLog(TAG, "startCasVoiceTalk setAudioCallBack");
		nRet = mAudioEngine
				.a(this, 2);
		if (nRet == 0) {
			nRet = mAudioEngine
					.a(this, 3);
		}
		if (nRet == 0) {
			LogUtil.infoLog(TAG, "startCasVoiceTalk startRecord");
			nRet = mAudioEngine.e();
		}
		if (nRet != 0) {
			closeAudioEngine();
			stopCasVoiceCom();
			throw new InnerException(String.valueOf(nRet), 400026);
		}

		if (mStoped) {
			return;
		}

		if (nRet == 0) {
			nRet = mAudioEngine
					.a(mAudioCodecParam, 2);
		}
		if (nRet == 0) {
			nRet = mAudioEngine.a(this, 4);
		}
		if (nRet == 0) {
			LogUtil.infoLog(TAG, "startCasVoiceTalk startPlay");
			nRet = mAudioEngine.c();
		}

		if (nRet != 0) {
			closeAudioEngine();
			stopCasVoiceCom();
			throw new InnerException(String.valueOf(nRet), 400016);
		}

		// Set only after every step succeeds, so callbacks that arrive during startup are dropped
		// by their mIsTalking checks.
		mIsTalking = true;
	}

	/**
	 * Same sequence as startCasVoiceTalk, but over the TTS client and for play types 2 or 3;
	 * failures close the TTS talk instead of a CAS session.
	 */
	public void startTtsVoiceTalk(final CameraInfoEx cameraInfoEx,
			final DeviceInfoEx deviceInfoEx, String url, int realPlayType)
			throws InnerException, TTSClientSDKException {
		LogUtil.i(TAG, " Enter startTtsVoiceTalk  .this:" + this);

		if (mIsTalking) {
			throw new InnerException("mIsTalking is true", 400025);
		}
		if (cameraInfoEx == null) {
			throw new InnerException("cameraInfoEx == null", 400025);
		}
		if (realPlayType != 3 && realPlayType != 2) {
			throw new InnerException("realPlayType is " + realPlayType, 400025);
		}
		mCameraInfoEx = cameraInfoEx;
		mDeviceInfoEx = deviceInfoEx;
		mRealPlayType = realPlayType;
		mTTSUrl = url;
		if (mDeviceInfoEx.getSupportTalk() == 1) {
			mCmdType = 16896;
		} else {
			mCmdType = 16897;
		}
		mCurrentCmdType = 0;
		int nRet = 0;

		if (mStoped) {
			return;
		}
		startTtsVoiceCom();
		if (mStoped) {
			return;
		}

		nRet = mAudioEngine.a();
		if (nRet != 0) {
			closeAudioEngine();
			stopTtsVoiceCom();
			throw new InnerException(String.valueOf(nRet), 400027);
		}
		LogUtil.i(TAG, " startTtsVoiceTalk setAudioParam .this:" + this);
		mAudioEngine.a(mAudioCodecParam,
				1);
		LogUtil.i(TAG, " startTtsVoiceTalk setAudioCallBack .this:" + this);
		nRet = mAudioEngine
				.a(this, 2);
		if (nRet == 0) {
			nRet = mAudioEngine
					.a(this, 3);
		}
		if (nRet == 0) {
			LogUtil.infoLog(TAG, "startTtsVoiceTalk startRecord");
			nRet = mAudioEngine.e();
		}
		if (nRet != 0) {
			closeAudioEngine();
			stopTtsVoiceCom();
			throw new InnerException(String.valueOf(nRet), 400026);
		}

		if (mStoped) {
			return;
		}

		if (nRet == 0) {
			nRet = mAudioEngine
					.a(mAudioCodecParam, 2);
		}
		if (nRet == 0) {
			nRet = mAudioEngine.a(this, 4);
		}
		if (nRet == 0) {
			LogUtil.infoLog(TAG, "startTtsVoiceTalk startPlay");
			nRet = mAudioEngine.c();
		}

		if (nRet != 0) {
			closeAudioEngine();
			stopTtsVoiceCom();
			throw new InnerException(String.valueOf(nRet), 400016);
		}

		mIsTalking = true;
	}

	/**
	 * TTS error callback; the code is offset by 360000. For example, message 5 with mRetryCount 0
	 * gives 360005 and a restart, while message 7 gives 360007, which is never retried and is
	 * posted as message 114.
	 */
	@Override
	public void onMessageCallBack(int iMessage) {

		if (mStoped || !mIsTalking) {
			return;
		}
		final int errorCode = 360000 + iMessage;
		if (mRetryCount < 2
				&& errorCode != 360007) {
			handleRestartVoiceTalk();
		} else {
			sendMessage(114, errorCode,
					mRetryCount, null);
		}
	}

	/**
	 * TTS data callback; every block is treated as remote voice.
	 */
	@Override
	public void onDataCallBack(final byte[] buf, final int iDataSize) {
		LogUtil.infoLog(TAG, "onDataCallBack:" + iDataSize);
		processRemoteVoiceData(buf, iDataSize);
	}

	@Override
	public void onP2PStatus(int handle, int msgType) {

	}

	public void onErrorInfo(String type, String extra) {

		LogUtil.errorLog(TAG, "onErrorInfo:" + type + "," + extra);
	}

	/**
	 * CAS status callback; only msgType 20 is handled. Status 0 posts 380127 with the port as
	 * text, and statuses 101 to 103 retry, or once two retries are used report 382000 plus the
	 * status; status 102 with mRetryCount 2 gives 382102.
	 */
	@Override
	public void onMessageCallBack(final int handle, final int msgType,
			final int parentHandle, final int status, final int port,
			final int errorCode) {
		LogUtil.infoLog(TAG, "onMessageCallBack:" + handle + ", " + msgType
				+ ", " + status + ", " + port + ", " + errorCode);
		if (mStoped || !mIsTalking) {
			return;
		}

		if (msgType == 20) {
			if (status == 0) {
				sendMessage(114, 380127, 0, String.valueOf(port));
			} else if (status == 101
					|| status == 103
					|| status == 102) {
				if (mRetryCount >= 2) {
					sendMessage(
							114,
							382000 + status, mRetryCount,
							String.valueOf(port));
				} else {
					handleRestartVoiceTalk();
				}
			}
		}
	}

	/**
	 * Only blocks of type 3 are passed on as remote voice.
	 */
	@Override
	public void onDataCallBack(int handle, int talkHandle, final int type,
			final byte[] buf, final int dataSize) {
		LogUtil.infoLog(TAG, "onDataCallBack:" + handle + ", " + type + ", "
				+ dataSize);
		if (type == 3) {
			processRemoteVoiceData(buf, dataSize);
		}
	}

	/**
	 * Does nothing unless volume reporting was switched on through setReportTalkVolume.
	 */
	@Override
	public void onCaptureDataCallBack(byte[] data, int dataLen) {
		if (!mReportTalkVolume) {
			return;
		}
		// only every second captured frame is used for the volume report
		if (mProcessAudio) {
			processLocalAudioData(data, dataLen);
			mProcessAudio = false;
		} else {
			mProcessAudio = true;
		}
	}

	/**
	 * Dropped unless talk is running and not stopped; otherwise the buffer goes straight to the
	 * active channel.
	 */
	@Override
	public void onRecordDataCallBack(byte[] data, int dataLen) {
		if (mStoped || !mIsTalking) {
			LogUtil.debugLog(TAG, "onRecordDataCallBack return");
			return;
		}
		LogUtil.infoLog(TAG, "onRecordDataCallBack len:" + dataLen);
		LogUtil.infoLog(TAG, "onRecordDataCallBack data:" + data[0] + data[1] + data[2] + data[3]);

		sendVoiceData(data, dataLen);
	}

	/**
	 * Cancels any earlier timer, then sends the fixed 252-byte frame every 200 ms, starting at
	 * once.
	 */
	private void startUpdateTimer () {
		stopUpdateTimer();
		mUpdateTimer = new Timer();
		mUpdateTimerTask = new TimerTask() {
			@Override
			public void run() {
				sendVoiceData(data, len);
			}
		};
		mUpdateTimer.schedule(mUpdateTimerTask, 0, 200);
	}

	private void stopUpdateTimer() {
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}
		if (mUpdateTimerTask != null) {
			mUpdateTimerTask.cancel();
			mUpdateTimerTask = null;
		}
	}

	/**
	 * Watchdog that runs every 1000 ms from now. Each tick raises mReconn, and
	 * processRemoteVoiceData sets it back to 0, so it passes VOICE_CONNECT_TIMEOUT only when
	 * remote voice has stopped.
	 */
	private void startReconnTimer() {
		stopReconnTimer();
		mReconnTimer = new Timer();
		mReconnTimerTask = new TimerTask() {
			@Override
			public void run() {
				LogUtil.infoLog(TAG, "startReconnTimer mReconn:" + mReconn);
				if (mStoped) {
					cancel();
					stopReconnTimer();
				} else {
					// mReconn is reset whenever remote voice data arrives
					mReconn++;
					if (mReconn > VOICE_CONNECT_TIMEOUT) {
						// Cancelling here keeps this task from firing again while the restart it
						// triggers tears down and rebuilds the talk.
						cancel();
						if (mRetryCount < 2) {
							handleRestartVoiceTalk();
						} else {
							LogUtil.infoLog(TAG, "startReconnTimer mRetryCount:" + mRetryCount);
							sendMessage(114,
									400030,
									mRetryCount, null);
						}
					}
				}
			}
		};
		if (mReconnTimer != null && mReconnTimerTask != null) {
			mReconnTimer.schedule(mReconnTimerTask, 0, 1000);
		}
	}

	/**
	 * Clearing mReconn means the next watchdog counts from zero; processRemoteVoiceData starts a
	 * new one because mReconnTimer is null.
	 */
	private void stopReconnTimer() {
		LogUtil.debugLog(TAG, "stopReconnTimer");
		if (mReconnTimer != null) {
			mReconnTimer.cancel();
			mReconnTimer = null;
		}
		if (mReconnTimerTask != null) {
			mReconnTimerTask.cancel();
			mReconnTimerTask = null;
		}
		mReconn = 0;
	}

	/**
	 * mIsTalking is cleared first so callbacks on other threads drop data during teardown. This
	 * can run inside the restart task itself, which is fine because shutdown() lets the running
	 * task finish.
	 */
	public void stopTtsVoiceTalk() {
		LogUtil.i(TAG, " Enter stopTtsVoiceTalk  .this:" + this);
		mIsTalking = false;
		stopReconnTimer();
		shutdownThreadExecutor();
		closeAudioEngine();
		stopTtsVoiceCom();
	}

	public void stopCasVoiceTalk() {
		LogUtil.i(TAG, " Enter stopCasVoiceTalk  .this:" + this);
		mIsTalking = false;
		stopReconnTimer();
		shutdownThreadExecutor();
		closeAudioEngine();
		stopCasVoiceCom();
	}

	/**
	 * Does nothing when no talk exists; stop and destroy failures are only logged, and the handle
	 * is cleared either way.
	 */
	private void stopTtsVoiceCom() {
		if (mTTSHandle == 0 || mTTSClient == null) {
			return;
		}
		if (!mTTSClient.stopTalk(mTTSHandle)) {
			LogUtil.errorLog(TAG, "mTTSClient stopTalk fail");
		}
		if (!mTTSClient.destroyTalk(mTTSHandle)) {
			LogUtil.errorLog(TAG, "mTTSClient destroyTalk fail");
		}
		LogUtil.debugLog(TAG, "mTTSClient stopRtspVoiceCom OK");
		mTTSHandle = 0;
	}

	/**
	 * Same rules as stopTtsVoiceCom for the CAS session; SDK errors are logged with the 380000
	 * offset.
	 */
	private void stopCasVoiceCom() {
		if (mSessionHandle == -1 || mCASClient == null) {
			return;
		}
		if (!mCASClient.voiceTalkStop(mSessionHandle)) {
			LogUtil.errorLog(
					TAG,
					"mCASClient stopVoiceCom fail:"
							+ (mCASClient.getLastError() + 380000));
		}
		if (!mCASClient.destroySession(mSessionHandle)) {
			LogUtil.errorLog(
					TAG,
					"mCASClient destroySession fail:"
							+ (mCASClient.getLastError() + 380000));
		}
		LogUtil.debugLog(TAG, "mCASClient stopCasVoiceCom OK");
		mSessionHandle = -1;
	}

	/**
	 * Reuses an existing talk handle. A create call that returns 0 throws with code 0.
	 */
	private void startTtsVoiceCom() throws TTSClientSDKException {
		LogUtil.i(TAG, "Enter startTtsVoiceCom  .this:" + this);
		int errcode = 0;
		if (mTTSHandle == 0) {
			mTTSHandle = mTTSClient.createTalk(this);
		}
		LogUtil.i(TAG, " startTtsVoiceCom createTalk: mTTSHandle," + mTTSHandle + " .this:" + this);
		if (mTTSHandle == 0) {
			throw new TTSClientSDKException("startTtsVoiceCom fail",
					errcode);
		}

		// a result between 0 and 1000 is the audio encode type, anything else an error
		errcode = mTTSClient.startTalkEx(mTTSHandle, mTTSUrl);
		int errorCode = 360000 + errcode;
		LogUtil.i(TAG, " startTtsVoiceCom startTalkEx: errcode,"+ errorCode + " .this:" + this);
		// For example, a result of 7 picks codec settings, while -3 destroys the talk and throws
		// 359997.
		if (errcode < 0 || errcode > 1000) {
			if (mTTSHandle != 0) {
				mTTSClient.destroyTalk(mTTSHandle);
				mTTSHandle = 0;
			}
			throw new TTSClientSDKException("startTtsVoiceCom fail:"
					+ mTTSUrl,
					errorCode);
		}
		// The codec fields must be set here, because the start method passes mAudioCodecParam to
		// the engine right after this returns.
		getTtsAudioCodecType(errcode);
		mPlayTimeInfo.setRequestTime();
	}

	/**
	 * Creates a session only when none exists, then starts talk on it. A non-negative result is
	 * the encode type, and a negative one destroys the session and throws 380000 plus the SDK's
	 * last error.
	 */
	private void startCasVoiceCom() throws CASClientSDKException {
		int nRet = 0;
		if (mSessionHandle == -1) {
			mSessionHandle = mCASClient.createSession(this);
			nRet = mCASClient.getLastError();
			nRet += 380000;
		}
		if (mSessionHandle == -1) {
			throw new CASClientSDKException("startVoiceCom fail",
					nRet);
		}
		nRet = mCASClient.voiceTalkStartEx(mSessionHandle,
				mStreamInfo, 1,
				1);
		int errorCode = mCASClient.getLastError()
				+ 380000;
		if (nRet < 0) {
			LogUtil.infoLog(TAG, "startVoiceCom->voiceTalkStart:" + errorCode);

			if (mSessionHandle != -1) {
				mCASClient.destroySession(mSessionHandle);
				mSessionHandle = -1;
			}
			throw new CASClientSDKException("startVoiceCom fail", errorCode);
		}
		getCasAudioCodecType(nRet);
		mPlayTimeInfo.setRequestTime();
	}

	/**
	 * Drops the frame when talk is stopped or not running, when the buffer is null or when it is
	 * shorter than 4 bytes. The 4-byte minimum matters because the logs read the first four bytes.
	 */
	private void sendVoiceData(final byte[] data, final int dataSize) {
		if (mStoped || !mIsTalking) {
			LogUtil.debugLog(TAG, "sendVoiceData return");
			return;
		}
		if (data == null || dataSize < 4) {
			LogUtil.debugLog(TAG, "sendVoiceData data null");
			return;
		}

		LogUtil.infoLog(TAG, "sendVoiceData nCodecType:" + mAudioCodecParam.a + ", iDataSize:" + dataSize);
		if (mRealPlayType == 1 || mRealPlayType == 4) {
			if (mCASClient == null || mSessionHandle == -1) {
				LogUtil.debugLog(TAG, "sendVoiceData mCASClient null");
				return;
			}
			int cmdType = mCmdType;
			// the frame is sent as silence while mCmdType is 16897
			if (cmdType == 16897) {
				// Zeroes the caller's own array, not a copy.
				Arrays.fill(data, (byte) 0);
				LogUtil.infoLog(TAG, "sendVoiceData fill 0");
			}
			// the command type itself is sent once when it changes, else 16640
			int cmd = cmdType;
			// For example, on a device with support-talk 3 that switches from 16897 to 16896, the
			// first frame carries 16896 and later frames carry 16640; other devices always send
			// 16640.
			if (mDeviceInfoEx
					.getSupportTalk() != 3
					|| mCurrentCmdType == cmdType) {
				cmd = 16640;
			}
			LogUtil.debugLog(
					TAG,
					"sendVoiceData CASClient.voiceTalkInputDataEx:" + cmd
							+ ", " + data[0] + data[1] + data[2]
							+ data[3]);
			if (!mCASClient.voiceTalkInputDataEx(mSessionHandle, data, dataSize, cmd)) {
				LogUtil.infoLog(
						TAG,
						"sendVoiceData voiceTalkInputData:"
								+ (380000 + mCASClient.getLastError()));
			}
			// Updated after the send, so only the first frame after a change carries the new type.
			if (mCurrentCmdType != cmdType) {
				mCurrentCmdType = cmdType;
				LogUtil.infoLog(TAG, "sendVoiceData voiceTalkInputData mCurrentCmdType:" + mCurrentCmdType);
			}
		} else if (mRealPlayType == 2 || mRealPlayType == 3) {
			if (mTTSClient == null || mTTSHandle == 0) {
				LogUtil.debugLog(TAG, "sendVoiceData mTTSClient null");
				return;
			}
			int cmdType = mCmdType;
			if (cmdType == 16897) {
				Arrays.fill(data, (byte) 0);
				LogUtil.infoLog(TAG, "sendVoiceData fill 0");
			}
			int cmd = cmdType;
			if (mDeviceInfoEx.getSupportTalk()
					!= 3
					|| mCurrentCmdType == cmdType) {
				cmd = 16640;
			}
			LogUtil.debugLog(
					TAG,
					"sendVoiceData TTSClient.inputAudioDataEx:" + cmd
							+ ", " + data[0] + data[1] + data[2]
							+ data[3]);
			boolean result = mTTSClient.inputAudioDataEx(mTTSHandle, data, dataSize, cmd);
			if (!result) {
				LogUtil.infoLog(
						TAG,
						"sendVoiceData inputAudioDataEx fail");
			}
			if (mCurrentCmdType != cmdType) {
				mCurrentCmdType = cmdType;
				LogUtil.infoLog(TAG, "sendVoiceData inputAudioDataEx mCurrentCmdType:" + mCurrentCmdType);
			}
		}

	}

	/**
	 * Any callback, even a dropped or silent one, resets the retry and watchdog counters and
	 * stamps the play times, because these steps run before the stop check.
	 */
	private void processRemoteVoiceData(final byte[] data, final int dataSize) {
		mRetryCount = 0;
		mReconn = 0;
		mPlayTimeInfo.setBodyTime();
		mPlayTimeInfo.setTotalTime();
		if (mStoped || !mIsTalking) {
			LogUtil.infoLog(TAG, "processRemoteVoiceData return");
			return;
		}
		// Frames whose first four bytes are zero count as silence; they are not played and do not
		// start the watchdog.
		if (data == null || dataSize < 4
				|| (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 0)) {
			LogUtil.debugLog(TAG, "processRemoteVoiceData data null");
			return;
		}

		if (mReconnTimer == null) {
			startReconnTimer();
		}

		// On support-talk 3 devices, incoming audio is not played while mCmdType is 16896.
		if (mDeviceInfoEx
				.getSupportTalk() == 3
				&& mCmdType == 16896) {
			LogUtil.infoLog(TAG, "processRemoteVoiceData press");
			return;
		}
		LogUtil.infoLog(TAG, "processRemoteVoiceData inputData:" + dataSize + ", " + data[0] +
				data[1] + data[2] + data[3]);
		// A failed input to the engine is only logged; the frame is lost.
		if (mAudioEngine.a(data, dataSize) != 0) {
			LogUtil.infoLog(TAG, "processRemoteVoiceData fail");
		}

	}

	/**
	 * Posts message 116 with the computed volume in arg1, and only while mCmdType is 16896.
	 */
	private void processLocalAudioData(final byte[] buf, final int iDataSize) {
		if (mStoped || !mIsTalking) {
			LogUtil.infoLog(TAG, "processLocalAudioData return");
			return;
		}

		if (iDataSize > 0 && buf != null) {
			if (mCmdType == 16896) {
				int volume = Utils.getVoiceVolume(buf, iDataSize);
				sendMessage(116, volume, 0, null);
			}
		} else {
			LogUtil.debugLog(TAG, "processLocalAudioData iDataSize is 0");
		}
	}

	/**
	 * Restarts run one at a time on a single-thread executor, off the callback thread. Each
	 * restart stops the talk, which also discards this executor, waits a second, raises
	 * mRetryCount and asks the manager to start again. If that start fails, message 114 is posted
	 * with the exception's code and the retry count.
	 */
	private void handleRestartVoiceTalk() {
		if (mSingleThreadExecutor == null) {
			mSingleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		mSingleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mRealPlayType == 1 || mRealPlayType == 4) {
					stopCasVoiceTalk();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mRetryCount++;
					try {
						voiceTalkManager.startCasVoiceTalk();
					} catch (BaseException e) {
						e.printStackTrace();
						sendMessage(114, e.getErrorCode(), mRetryCount, null);
					}
				} else if (mRealPlayType == 2 || mRealPlayType == 3) {
					stopTtsVoiceTalk();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mRetryCount++;
					try {
						voiceTalkManager.startRtspVoiceTalk();
					} catch (BaseException e) {
						e.printStackTrace();
						sendMessage(114, e.getErrorCode(), mRetryCount, null);
					}
				}
			}
		});
	}

	/**
	 * Maps the TTS encode type: 2 sets a to 1, c to 8000 and e to 32000; 7 sets a to 6, c to 16000
	 * and e to 64000; any other type sets a to 2 with the 8000/32000 values.
	 */
	private void getTtsAudioCodecType(final int audioType) {
		int nCodecType = 2;
		LogUtil.infoLog(TAG, "getTtsAudioCodecType encodeType:" + audioType);
		switch (audioType) {
		case 2:
			nCodecType = 1;
			mAudioCodecParam.c = 8000;
			mAudioCodecParam.e = 32000;
			break;
		case 7:
			nCodecType = 6;
			mAudioCodecParam.c = 16000;
			mAudioCodecParam.e = 64000;
			break;
		default:
			nCodecType = 2;
			mAudioCodecParam.c = 8000;
			mAudioCodecParam.e = 32000;
			break;
		}
		mAudioCodecParam.a = nCodecType;
		LogUtil.infoLog(TAG,
				"getTtsAudioCodecType nCodecType:" + mAudioCodecParam.a);
	}

	/**
	 * Same mapping as getTtsAudioCodecType, applied to the result of voiceTalkStartEx.
	 */
	private void getCasAudioCodecType(final int audioType) {
		int nCodecType = 2;
		LogUtil.infoLog(TAG, "getCasAudioCodecType encodeType:" + audioType);
		switch (audioType) {
		case 7:
			nCodecType = 6;
			mAudioCodecParam.c = 16000;
			mAudioCodecParam.e = 64000;
			break;
		case 2:
			nCodecType = 1;
			mAudioCodecParam.c = 8000;
			mAudioCodecParam.e = 32000;
			break;
		default:
			nCodecType = 2;
			mAudioCodecParam.c = 8000;
			mAudioCodecParam.e = 32000;
			break;
		}
		mAudioCodecParam.a = nCodecType;
		LogUtil.infoLog(TAG,
				"getCasAudioCodecType nCodecType:" + mAudioCodecParam.a);
	}

	/**
	 * Nulling the field makes the next handleRestartVoiceTalk create a fresh executor.
	 */
	private void shutdownThreadExecutor() {
		if (mSingleThreadExecutor != null) {
			if (!mSingleThreadExecutor.isShutdown()) {
				mSingleThreadExecutor.shutdown();
			}
			mSingleThreadExecutor = null;
		}
	}

	/**
	 * Runs after any failed start step as well as on stop, so it may meet an engine that was only
	 * partly set up.
	 */
	private void closeAudioEngine() {
		if (mAudioEngine != null) {
			mAudioEngine.d();
			mAudioEngine.f();
			mAudioEngine.b();
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Read by the start methods between steps and by every callback; it does not itself stop a
	 * running talk.
	 */
	public void setStopStatus(final boolean stoped) {
		LogUtil.infoLog(TAG, "setStopStatus:" + stoped);
		mStoped = stoped;
	}

	/**
	 * Has no effect before a device is known or when the device's support-talk value is 1. Both
	 * play-type branches set the same value, and any other play type leaves mCmdType unchanged.
	 */
	public void setVoiceTalkStatus(final boolean on) {
		if (mDeviceInfoEx != null
				&& mDeviceInfoEx
						.getSupportTalk() != 1) {
			if (mRealPlayType == 1
					|| mRealPlayType == 4) {
				if (on) {
					mCmdType = 16896;
				} else {
					mCmdType = 16897;
				}
			} else if (mRealPlayType == 2
					|| mRealPlayType == 3) {
				if (on) {
					mCmdType = 16896;
				} else {
					mCmdType = 16897;
				}
			}
		}
		LogUtil.infoLog(TAG, "setVoiceTalkButton mCmdType:" + mCmdType);
	}

	/**
	 * Does nothing when no Handler is set. Message 114 carries an error code in arg1 and the retry
	 * count in arg2, and message 116 carries a volume.
	 */
	private void sendMessage(final int what, final int arg1, final int arg2,
			final Object obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}

	}

	
}
