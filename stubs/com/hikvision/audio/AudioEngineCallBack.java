// Stand-in for the EZVIZ audio engine's callbacks: a raw microphone frames, b frames ready to send,
// d engine errors.
package com.hikvision.audio;

public class AudioEngineCallBack {
    public interface a {
        void onCaptureDataCallBack(byte[] data, int len);
    }

    public interface b {
        void onRecordDataCallBack(byte[] data, int len);
    }

    public interface d {
        void onErrorInfo(String type, String extra);
    }
}
