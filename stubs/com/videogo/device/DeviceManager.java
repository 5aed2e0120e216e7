// Stand-in for the EZVIZ SDK's device cache: the devices of the cloud stand-in's account.
package com.videogo.device;

import com.videogo.exception.InnerException;

import ezviz.EzvizCloud;

public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    public DeviceInfoEx getDeviceInfoExById(String deviceId) throws InnerException {
        EzvizCloud.Camera camera = EzvizCloud.getCamera(deviceId);
        if (camera == null) {
            throw new InnerException("no device " + deviceId, 400025);
        }
        return new DeviceInfoEx(camera);
    }
}
