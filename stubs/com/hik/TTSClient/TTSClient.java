// Stand-in for the EZVIZ talk server (TTS) client: talk over the cloud with a camera of the cloud
// stand-in, addressed by a tts:// URL carrying the session and a one-use VTDU token.
package com.hik.TTSClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ezviz.EzvizCloud;

public class TTSClient {
    /** startTalkEx errors (the SDK reports them as 360000 + value). */
    public static final int ERROR_URL = 1001;
    public static final int ERROR_VTDU_TOKEN = 1008;
    public static final int ERROR_DEVICE_OFFLINE = 1012;

    private final Map<Integer, Talk> talks = new ConcurrentHashMap<>();
    private int nextHandle;

    private static final class Talk {
        TTSClientCallback callback;
        EzvizCloud.Camera camera;
        EzvizCloud.Camera.Listener listener;
    }

    public synchronized int createTalk(TTSClientCallback callback) {
        Talk t = new Talk();
        t.callback = callback;
        talks.put(++nextHandle, t);
        return nextHandle;
    }

    /**
     * url: tts://host:port/talk://deviceSerial:channel:1:casIp:casPort?session:vtduToken:isp:2.
     * Returns the device's audio encode type, or an error above 1000.
     */
    public int startTalkEx(int handle, String url) {
        final Talk t = talks.get(handle);
        int talkAt = url == null ? -1 : url.indexOf("/talk://");
        int query = url == null ? -1 : url.indexOf('?');
        if (t == null || talkAt < 0 || query < 0) {
            return ERROR_URL;
        }
        String deviceSerial = url.substring(talkAt + 8).split(":")[0];
        String[] q = url.substring(query + 1).split(":");
        if (q.length < 2 || !EzvizCloud.isSignedIn(q[0]) || !EzvizCloud.checkToken(q[1])) {
            return ERROR_VTDU_TOKEN;
        }
        EzvizCloud.Camera camera = EzvizCloud.getCamera(deviceSerial);
        if (camera == null || !camera.online) {
            return ERROR_DEVICE_OFFLINE;
        }
        t.camera = camera;
        t.listener = new EzvizCloud.Camera.Listener() {
            @Override
            public void heard(byte[] pcm) {
                t.callback.onDataCallBack(pcm, pcm.length);
            }
        };
        camera.addListener(t.listener);
        return camera.encodeType;
    }

    public boolean inputAudioDataEx(int handle, byte[] data, int len, int cmd) {
        Talk t = talks.get(handle);
        if (t == null || t.camera == null) {
            return false;
        }
        t.camera.play(data, len);
        return true;
    }

    public boolean stopTalk(int handle) {
        Talk t = talks.get(handle);
        if (t == null || t.camera == null) {
            return false;
        }
        t.camera.removeListener(t.listener);
        t.camera = null;
        return true;
    }

    public boolean destroyTalk(int handle) {
        Talk t = talks.remove(handle);
        if (t != null && t.camera != null) {
            t.camera.removeListener(t.listener);
        }
        return t != null;
    }
}
