/*
 * Callback that receives a status code for a device id.
 */
package com.pelsatec.smarthome.player.hsl;

public interface DeviceStatusListener {
	
    /**
     * 收到设备状态
     */
    public void receiveDeviceStatus(long userId, int status);

}
