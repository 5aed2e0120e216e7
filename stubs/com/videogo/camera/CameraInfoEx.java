// Stand-in for the EZVIZ SDK's camera record (one channel of a device of the account).
package com.videogo.camera;

public class CameraInfoEx {
    private final String deviceID;
    private final int channelNo;

    public CameraInfoEx(String deviceID, int channelNo) {
        this.deviceID = deviceID;
        this.channelNo = channelNo;
    }

    /** The stand-in account holds only its own cameras, none shared by others. */
    public boolean isSharedCamera() {
        return false;
    }

    /** No stream type is forced on the stand-in's cameras. */
    public int getForceStreamType() {
        return 0;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getChannelNo() {
        return channelNo;
    }

    /** 0 = main stream. */
    public int getStreamType() {
        return 0;
    }
}
