package com.pelsatec.smarthome.player.hsl;

/**
 * Receives the device audio that BridgeService gets from the SDK, for recording.
 */
public interface RecorderListener {

    public void callBackAudioData(long userId, byte[] pcm, int len);

}
