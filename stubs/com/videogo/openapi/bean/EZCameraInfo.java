// Stand-in for the EZVIZ SDK's camera entry of the account's camera list.
package com.videogo.openapi.bean;

public class EZCameraInfo {
    private final String cameraId;
    private final String cameraName;

    public EZCameraInfo(String cameraId, String cameraName) {
        this.cameraId = cameraId;
        this.cameraName = cameraName;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }
}
