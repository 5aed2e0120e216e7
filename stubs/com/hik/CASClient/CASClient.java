// Stand-in for the EZVIZ relay (CAS) client: talk sessions with a camera of the cloud stand-in.
// The device's audio comes back through onDataCallBack (type 3), the app's audio goes to its speaker.
package com.hik.CASClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ezviz.EzvizCloud;

public class CASClient {
    /** getLastError values (the SDK reports them as 380000 + value). */
    public static final int ERROR_NO_SESSION = 1;
    public static final int ERROR_AUTH = 2;
    public static final int ERROR_DEVICE_OFFLINE = 12;

    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private int nextHandle;
    private volatile int lastError;

    private static final class Session {
        CASClientCallback callback;
        EzvizCloud.Camera camera;
        EzvizCloud.Camera.Listener listener;
    }

    public synchronized int createSession(CASClientCallback callback) {
        Session s = new Session();
        s.callback = callback;
        sessions.put(++nextHandle, s);
        lastError = 0;
        return nextHandle;
    }

    public int getLastError() {
        return lastError;
    }

    /** Returns the device's audio encode type, or -1 (see getLastError). */
    public int voiceTalkStartEx(final int handle, ST_STREAM_INFO info, int a, int b) {
        final Session s = sessions.get(handle);
        EzvizCloud.Camera camera = info == null ? null : EzvizCloud.getCamera(info.deviceSerial);
        if (s == null || camera == null) {
            lastError = ERROR_NO_SESSION;
            return -1;
        }
        if (!EzvizCloud.checkToken(info.operationCode)) {
            lastError = ERROR_AUTH;
            return -1;
        }
        if (!camera.online) {
            lastError = ERROR_DEVICE_OFFLINE;
            return -1;
        }
        s.camera = camera;
        s.listener = new EzvizCloud.Camera.Listener() {
            @Override
            public void heard(byte[] pcm) {
                s.callback.onDataCallBack(handle, handle, 3, pcm, pcm.length);
            }
        };
        camera.addListener(s.listener);
        lastError = 0;
        return camera.encodeType;
    }

    public boolean voiceTalkInputDataEx(int handle, byte[] data, int len, int cmd) {
        Session s = sessions.get(handle);
        if (s == null || s.camera == null) {
            lastError = ERROR_NO_SESSION;
            return false;
        }
        s.camera.play(data, len);
        return true;
    }

    public boolean voiceTalkStop(int handle) {
        Session s = sessions.get(handle);
        if (s == null || s.camera == null) {
            lastError = ERROR_NO_SESSION;
            return false;
        }
        s.camera.removeListener(s.listener);
        s.camera = null;
        return true;
    }

    public boolean destroySession(int handle) {
        Session s = sessions.remove(handle);
        if (s != null && s.camera != null) {
            s.camera.removeListener(s.listener);
        }
        return s != null;
    }
}
