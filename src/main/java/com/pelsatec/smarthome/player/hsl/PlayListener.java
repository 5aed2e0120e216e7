package com.pelsatec.smarthome.player.hsl;

/**
 * Receives the audio, video and parameter data that BridgeService gets from the SDK for a device
 * user id.
 */
public interface PlayListener {

    public void callBackAudioData(long userId, byte[] buffer, int length);

    public void callBackVideoData(long userId, byte[] videobuffer, int h264Data, int len);

    public void cameraGetParamsResult(long userId, String params);

    public void smartAlarmCodeGetParamsResult(long userId, String params);

    public void smartAlarmNotify(long userId, String message);

}
