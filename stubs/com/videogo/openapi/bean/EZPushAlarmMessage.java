// Stand-in for the EZVIZ SDK's alarm push message.
package com.videogo.openapi.bean;

public class EZPushAlarmMessage extends EZPushBaseMessage {
    public EZPushAlarmMessage(int messageType, String deviceSerial, long time) {
        super(messageType, deviceSerial, time);
    }
}
