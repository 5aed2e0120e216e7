// Stand-in for the EZVIZ SDK's push message: 1 alarm, 99 transfer.
package com.videogo.openapi.bean;

public class EZPushBaseMessage {
    private final int messageType;
    private final String deviceSerial;
    private final long time;

    public EZPushBaseMessage(int messageType, String deviceSerial, long time) {
        this.messageType = messageType;
        this.deviceSerial = deviceSerial;
        this.time = time;
    }

    public int getMessageType() {
        return messageType;
    }

    @Override
    public String toString() {
        return "type " + messageType + ", device " + deviceSerial + ", time " + time;
    }
}
