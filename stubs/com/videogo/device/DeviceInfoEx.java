// Stand-in for the EZVIZ SDK's device record, read from the cloud stand-in's camera.
package com.videogo.device;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.LocalInfo;

import ezviz.EzvizCloud;

public class DeviceInfoEx {
    private final EzvizCloud.Camera camera;
    private String operationCode;

    DeviceInfoEx(EzvizCloud.Camera camera) {
        this.camera = camera;
    }

    public int getSupportTalk() {
        return camera.supportTalk;
    }

    /** 0: not known yet, the talk manager works it out. */
    public int getRealPlayType() {
        return 0;
    }

    public int getInLan() {
        return camera.inLan ? 1 : 0;
    }

    /** The stand-in's cameras map no ports through UPnP. */
    public int getInUpnp() {
        return 0;
    }

    /** The carrier network of the device: not known. */
    public int getNetType() {
        return 0;
    }

    /** A single-channel camera: talk goes to the device, channel 0. */
    public int getModelType() {
        return 0;
    }

    /** The cloud's operation code for a session with the device through its relay (CAS). */
    public String getDevOperationCode() throws CASClientSDKException {
        operationCode = EzvizCloud.issueToken(LocalInfo.getInstance().getAccessToken());
        if (operationCode == null) {
            throw new CASClientSDKException("getDevOperationCode: not signed in", 110001);
        }
        return operationCode;
    }

    public ST_STREAM_INFO getStreamInfo(int channel, int streamNo, boolean upnp) {
        return new ST_STREAM_INFO(camera.deviceSerial, channel, streamNo, operationCode);
    }

    public String getVtduToken(int channel) throws BaseException {
        return EzvizAPI.getInstance().getVtduToken();
    }

    public String getTtsIp() {
        return EzvizCloud.SERVER_HOST;
    }

    public int getTtsPort() {
        return EzvizCloud.TTS_PORT;
    }

    public String getDeviceID() {
        return camera.deviceSerial;
    }

    public String getCasIp() {
        return EzvizCloud.SERVER_HOST;
    }

    public int getCasPort() {
        return EzvizCloud.CAS_PORT;
    }
}
