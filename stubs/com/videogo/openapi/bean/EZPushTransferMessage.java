// Stand-in for the EZVIZ SDK's transfer push message.
package com.videogo.openapi.bean;

public class EZPushTransferMessage extends EZPushBaseMessage {
    public EZPushTransferMessage(int messageType, String deviceSerial, long time) {
        super(messageType, deviceSerial, time);
    }
}
