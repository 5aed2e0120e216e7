/*
 * Manages one voice talk session with a camera, choosing between a CAS path and an RTSP/TTS path
 * and handing the audio work to an EZVoiceTalk it creates. Callers set the camera with
 * setCameraInfo, which also looks up its device, and usually a Handler. They then call
 * startVoiceTalk, which works out a connection type when it is still 0 and sends types 1 and 4 to
 * startCasVoiceTalk and all others to startRtspVoiceTalk. Both start paths make at most two
 * attempts and check the stop flag between steps, so setStopStatus(true) makes them return
 * quietly. stopVoiceTalk chooses its stop call by the same type, and stopAllTalk stops both kinds.
 */
package com.videogo.voicetalk;

import android.content.Context;
import android.os.Handler;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.camera.CameraInfoEx;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.TTSClientSDKException;
import com.videogo.main.AppManager;
import com.videogo.openapi.EzvizAPI;
import com.videogo.realplay.EZRealPlayerHelper;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

/**
 * 对讲管理器
 * 
 */
public class EZVoiceTalkManager {
    private static final String TAG = "EZVoiceTalkManager";

    /**
     * Only stored and returned here: it starts at STOP_STAGE and changes only through
     * setVoiceTalkStage.
     */
    private EZRealPlayerHelper.PlayStage voiceTalkStage;

    // 对讲
    private EZVoiceTalk voiceTalk;

    // 监控点信息
    private CameraInfoEx mCameraInfoEx;
    // 设备信息
    private DeviceInfoEx mDeviceInfoEx;
    // cas码流信息
    private ST_STREAM_INFO mStreamInfo;
    // 消息机制
    private Handler mHandler;
    // 对讲sessionID
    private String mSessionID;
    // 中止标志
    private boolean stopStatus;
    // 连接类型，0表示未确定
    private int mRealPlayType;
    // 应用管理器
    private AppManager mAppManager;
    private Context mContext;

    public EZVoiceTalkManager(Context context) {
        voiceTalkStage = EZRealPlayerHelper.PlayStage.STOP_STAGE;
        stopStatus = false;
        voiceTalk = null;

        mSessionID = null;
        mHandler = null;
        mCameraInfoEx = null;
        mDeviceInfoEx = null;
        mStreamInfo = null;
        mRealPlayType = 0;
        mContext = context;
        mAppManager = AppManager.getInstance();
        // The delegate gets this manager, and the setters below forward the handler, stop flag,
        // volume reporting and talk status to it.
        voiceTalk = new EZVoiceTalk(context,this);
    }

    /**
     * Works out mRealPlayType from the camera, the device and the phone's connection, with later
     * checks overriding earlier ones. For example, an unshared camera with force stream type 0 on
     * a device whose inLan is 1 ends as type 1 (CAS). The same camera with inLan 0 and inUpnp 1
     * ends as type 4, and with both 0 it ends as type 3.
     */
    private void determineRealPlayType() {
        // 是否是他人分享的监控点
        if (mCameraInfoEx.isSharedCamera()){
            mRealPlayType = 3;
        } else {
            mRealPlayType = mDeviceInfoEx.getRealPlayType();
        }

        // Force stream type 3 always gives type 3, whatever the sharing or device value set above.
        if (mCameraInfoEx.getForceStreamType() == 3) {
            mRealPlayType = 3;
        }  else {
            // Force stream types 1005 and 1004 give type 3 unless the connection type is 3, in
            // which case the LAN and UPnP checks run as for other values.
            if ((mCameraInfoEx.getForceStreamType() != 1005
                    && mCameraInfoEx.getForceStreamType() != 1004)
                    || ConnectionDetector.getConnectionType(mContext) == 3) {
                boolean inLan = mDeviceInfoEx.getInLan() == 1;
                // When a stop has been requested, the value set by the sharing check at the top is
                // kept, and startVoiceTalk then returns before using it.
                if (!stopStatus) {
                    if (inLan) {
                        mRealPlayType = 1;
                    } else {
                        if (mDeviceInfoEx.getInUpnp() == 1) {
                            mRealPlayType = 4;
                        } else {
                        	int netType = mDeviceInfoEx.getNetType();
                        	int appNetType = mAppManager.getNetType();
                        	LogUtil.debugLog(TAG, "netType(设备) = " + netType);
                        	LogUtil.debugLog(TAG, "mNetType(网段) = " + appNetType);
                            switch (0) {
                                case 0:
                                    mRealPlayType = 3;
                                    break;
                                // 判断app所在网段与设备网段是否一致
                                case 1:
                                    if ((netType == 4 && appNetType == 4)
                                            || (netType == 6 && appNetType == 6)
                                            || (netType == 7 && appNetType == 7)
                                            || (netType == 8 && appNetType == 8)) {
                                        mRealPlayType = 3;
                                    } else {
                                    	mRealPlayType = 2;
                                    }
                                    break;
                                default:
                                	mRealPlayType = 3;
                                	break;
                            }
                        }
                    }
                }
            } else {
                mRealPlayType = 3;
            }
        }
    }

    public CameraInfoEx getCameraInfoEx() {
        return mCameraInfoEx;
    }

    public DeviceInfoEx getDeviceInfoEx() {
        return mDeviceInfoEx;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public PlayTimeInfo getPlayTimeInfo() {
        return voiceTalk.getPlayTimeInfo();
    }

    public boolean getStopStatus() {
        return stopStatus;
    }

    public EZRealPlayerHelper.PlayStage getVoiceTalkStage() {
        return voiceTalkStage;
    }

    public void setCameraInfo(CameraInfoEx cameraInfo, int realPlayType) {

        mCameraInfoEx = cameraInfo;
        // Cleared first so that a null camera or a failed lookup never leaves the device of a
        // previous camera in place.
        mDeviceInfoEx = null;
        if (mCameraInfoEx != null) {
            try {
                // If the lookup throws, or the camera is null, there is no device, and
                // startVoiceTalk says so.
                mDeviceInfoEx = DeviceManager.getInstance().getDeviceInfoExById(mCameraInfoEx.getDeviceID());
            } catch (InnerException e) {
                e.printStackTrace();
            }
        }

        // A value of 0 makes startVoiceTalk work out the type itself; any other value is used as
        // given.
        mRealPlayType = realPlayType;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
        voiceTalk.setHandler(handler);
    }

    /**
     * 设置是否汇报对讲音量
     * 
     * @param reportTalkVolume
     */
    public void setReportTalkVolume(boolean reportTalkVolume) {
    	voiceTalk.setReportTalkVolume(reportTalkVolume);
    }

    /**
     * Sets the flag both here and in the delegate, so a start running on another thread can see it
     * between its steps.
     */
    public void setStopStatus(boolean stopStatus) {
        this.stopStatus = stopStatus;
        voiceTalk.setStopStatus(stopStatus);
    }

    public void setVoiceTalkStage(EZRealPlayerHelper.PlayStage voiceTalkStage) {
        this.voiceTalkStage = voiceTalkStage;
    }

    /**
     * 设置对讲状态
     * 
     * @param status
     *            对讲状态
     */
    public void setVoiceTalkStatus(boolean status) {
    	voiceTalk.setVoiceTalkStatus(status);
    }

    /**
     * CAS协议开启对讲 1.取通路总令牌 2.取码流通路句柄 3.启动对讲
     */
    public void startCasVoiceTalk() throws CASClientSDKException, InnerException {
        // 视频通道，取决于设备类型
        int modelType = mDeviceInfoEx.getModelType();
        // Channel and stream number are fixed once, before the retry loop. Only model types 9 and
        // 10 keep the camera's channel; all others use channel 0. Stream type 0 maps to stream 1,
        // and every other value maps to 2.
        int videoChannel = mCameraInfoEx.getChannelNo();
        if (modelType == 10 || modelType == 9) {
            // 仅这两类设备保留videoChannel
        } else {
            videoChannel = 0;
        }

        // 码流类型0对应1，其余对应2
        int streamNo = mCameraInfoEx.getStreamType() == 0 ? 1
                : 2;

        // With maxTimes 2, a failure on the first attempt continues because retryTimes 1 is below
        // 2. A failure on the second attempt is rethrown with retryTimes 2.
        int retryTimes = 0;
        int maxTimes = 2;

        while (retryTimes < maxTimes) {
            retryTimes++;
            // 1.获取总令牌
            try {
                if (stopStatus) {// 是否主动停止
                    return;
                }
                // The device operation code is fetched again at the start of each attempt, and a
                // failure here skips the stream and talk steps for that attempt.
                mDeviceInfoEx.getDevOperationCode();
            } catch (CASClientSDKException e) {
                if (retryTimes < maxTimes) {
                    continue;
                } else {
                    throw new CASClientSDKException("getDevOperationCode fail", e.getErrorCode(), retryTimes);
                }
            }

            // 2.取码流通路句柄
            mStreamInfo = mDeviceInfoEx.getStreamInfo(videoChannel, streamNo, mRealPlayType == 4);
            // Checked again because getStreamInfo may take time, so a stop that arrives in the
            // meantime ends the call before talk starts.
            if (stopStatus) {// 是否主动停止
                return;
            }
            // 3.启动对讲
            try {
                LogUtil.infoLog(TAG, "startCasVoiceTalk retryCount:" + retryTimes);
                voiceTalk.startCasVoiceTalk(mCameraInfoEx, mDeviceInfoEx, mStreamInfo,
                        mRealPlayType);
            } catch (CASClientSDKException e) {
                int errorCode = e.getErrorCode();
                // Error 380077 is thrown at once, even on the first attempt. Other codes get one
                // retry, which fetches a new operation code and new stream info.
                if (retryTimes < maxTimes && 380077 != errorCode) {
                    continue;
                } else {
                    throw new CASClientSDKException("startVoiceCom fail", errorCode, retryTimes);
                }
            }
            // Reached only when the talk started, so no further attempt is made.
            break;
        }
    }

    /**
     * RTSP协议开启对讲 1.申请vtduToken 2.开启对讲
     */
    public void startRtspVoiceTalk() throws BaseException {
        // Each attempt fetches a new vtduToken and rebuilds the URI, so a retry never reuses a
        // token that the talk start rejected.
        int retryTimes = 0;
        int maxTimes = 2;
        String vtduToken = null;
        // The access token is stored as the session ID and goes into the query part of the URI.
        mSessionID = LocalInfo.getInstance().getAccessToken();
        LogUtil.i(TAG, " Enter startRtspVoiceTalk " + " .this:" + this);
        // 1.申请vtduToken
        while (retryTimes < maxTimes) {
            retryTimes++;
            try {
                // 是否手动停止
                if (stopStatus) {
                    return;
                }
                // A failure to get the token is retried once and then thrown as a BaseException
                // that carries the original error code.
                vtduToken = mDeviceInfoEx.getVtduToken(mCameraInfoEx.getChannelNo());
            } catch (BaseException e) {
                if (retryTimes < maxTimes) {
                    continue;
                } else {
                    throw new BaseException("getVtduToken fail", e.getErrorCode(), retryTimes);
                }
            }
            // 2.组RTSP协议的 ttsUri
            int playISPType = mAppManager.getPlayISPType(AppManager.ISP_TYPE_DIANXIN);
            // 仅这两类设备保留通道号
            int videoChannel = mCameraInfoEx.getChannelNo();
            int modelType = mDeviceInfoEx.getModelType();
            if (modelType == 10 || modelType == 9) {
                // 仅这两类设备保留videoChannel
            } else {
                videoChannel = 0;
            }
            StringBuffer ttsUri = new StringBuffer();
            ttsUri.append("tts://").append(mDeviceInfoEx.getTtsIp()).append(":").append(mDeviceInfoEx.getTtsPort()).append("/talk://")
                    .append(mDeviceInfoEx.getDeviceID()).append(":").append(videoChannel).append(":").append(1)
                    .append(":").append(mDeviceInfoEx.getCasIp()).append(":").append(mDeviceInfoEx.getCasPort()).append("?")
                    .append(mSessionID).append(":").append(vtduToken).append(":").append(playISPType)
                    .append(":").append(2);
            // 日志中不输出包含令牌的参数部分
            String safeUri = ttsUri.substring(0, ttsUri.indexOf("?"));
            // The URI always contains "?", so the cut keeps only the part before the session and
            // token.
            LogUtil.debugLog(TAG, "ttsUri=" + safeUri);
            LogUtil.i(TAG, " startRtspVoiceTalk ttsUri=" + safeUri + " .this:" + this);
            // 是否手动停止
            if (stopStatus) {
                return;
            }
            // 3.开启对讲
            try {
                LogUtil.infoLog(TAG, "startTtsVoiceTalk retryCount:" + retryTimes);
                LogUtil.i(TAG, " startRtspVoiceTalk startTtsVoiceTalk retryCount:" + retryTimes + " .this:" + this);
                voiceTalk.startTtsVoiceTalk(mCameraInfoEx, mDeviceInfoEx, ttsUri.toString(), mRealPlayType);
            } catch (TTSClientSDKException e) {
                int errorCode = e.getErrorCode();
                // 如果 是 vtduToken 失效，则需要重新获取
                if (errorCode == 361008) {
                    // 释放累计的vtduToken
                    EzvizAPI.getInstance().clearVtduTokens();

                    // After 361008 the cached tokens are cleared so the next attempt asks for a
                    // new one. On the second attempt the error is thrown.
                    if (retryTimes < maxTimes) {
                        continue;
                    } else {
                        throw new TTSClientSDKException("startVoiceCom fail", errorCode, retryTimes);
                    }
                } else {
                    // 这些错误需要等待一段时间再进行下一次
                    if (errorCode == 360003
                            || errorCode == 360005
                            || errorCode == 360001
                            || errorCode == 360002
                            || errorCode == 361001
                            || errorCode == 361002) {
                        // The one-second pause also runs on the last attempt, just before the
                        // exception is thrown.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Codes 361010, 361012, 360013, 361013 and 360007 are thrown on the first
                    // attempt. Any other code gets one retry.
                    if (retryTimes < maxTimes
                            && errorCode != 361010
                            && errorCode != 361012
                            && errorCode != 360013
                            && errorCode != 361013
                            && errorCode != 360007) {
                        continue;
                    } else {
                        throw new TTSClientSDKException("startVoiceCom fail", errorCode, retryTimes);
                    }
                }
            }
            break;
        }
    }

    /**
     * 开始对讲
     */
    public void startVoiceTalk() throws BaseException {
        // Fails with 400025 when no device is known, for example when setCameraInfo was not called
        // or its lookup failed. If a stop was requested while the type was being worked out, it
        // returns without starting anything.
        LogUtil.i(TAG, "Enter startVoiceTalk, .this:" + this);
        if (mDeviceInfoEx == null) {
            throw new InnerException("deviceInfoEx == null", 400025);
        }
        if (mRealPlayType == 0) {
            determineRealPlayType();
            if (stopStatus) {
                return;
            }
        }
        // Called once the type is fixed and before any connection attempt.
        voiceTalk.getPlayTimeInfo().setTypeTime();

        if (mRealPlayType == 1
                || mRealPlayType == 4) {
            LogUtil.i(TAG, "startVoiceTalk, PSIA_INSIDE OR PSIA_OUTSIDE .this:" + this);
            startCasVoiceTalk();
        } else if (mRealPlayType == 2
                || mRealPlayType == 3) {
            LogUtil.i(TAG, "startVoiceTalk, rtsp, 1" + " .this:" + this);
            startRtspVoiceTalk();
        } else {
            // Any type other than 1 to 4 is stored as 3, so a later stopVoiceTalk stops the TTS
            // talk that this call starts.
            mRealPlayType = 3;
            LogUtil.i(TAG, "startVoiceTalk, rtsp, 2" + " .this:" + this);
            startRtspVoiceTalk();
        }
    }

    /**
     * 停止所有对讲<br>
     * {@link EZVoiceTalk#stopCasVoiceTalk()}<br>
     * {@link EZVoiceTalk#stopTtsVoiceTalk()}
     */
    public void stopAllTalk() {
        // Calls both stop methods whatever the connection type, so it also works when the type is
        // unknown.
        LogUtil.i(TAG, "Enter stopAllTalk, .this:" + this);
        voiceTalk.stopCasVoiceTalk();
        voiceTalk.stopTtsVoiceTalk();
    }

    /**
     * 停止对讲
     */
    public void stopVoiceTalk() {
        LogUtil.i(TAG, "Enter stopVoiceTalk, .this:" + this);
        // With a type of 0, or any value outside 1 to 4, neither talk is stopped; stopAllTalk
        // covers that case.
        if (mRealPlayType == 1
                || mRealPlayType == 4) {
            voiceTalk.stopCasVoiceTalk();
        } else if (mRealPlayType == 2
                || mRealPlayType == 3) {
            voiceTalk.stopTtsVoiceTalk();
        }
    }
}
