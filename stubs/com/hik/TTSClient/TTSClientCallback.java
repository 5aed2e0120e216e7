// Stand-in for the talk server (TTS) client's callback interface.
package com.hik.TTSClient;

public interface TTSClientCallback {
    void onMessageCallBack(int message);

    void onDataCallBack(byte[] buf, int size);
}
