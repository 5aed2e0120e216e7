// Stand-in for the EZVIZ cloud service and the cameras of its account: sign-in (access tokens),
// talk tokens, and each camera's state (online, PTZ, what its speaker played, what its microphone
// hears). The SDK stand-ins (com.videogo.*, com.hik.*) reach it in-process; tests and the README
// add cameras with addCamera.
package ezviz;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class EzvizCloud {
    /** Where the device says its talk (TTS) and relay (CAS) servers are. */
    public static final String SERVER_HOST = "127.0.0.1";
    public static final int TTS_PORT = 6500;
    public static final int CAS_PORT = 6600;
    /** An access token lasts a week. */
    private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

    private static final Map<String, Camera> cameras = new LinkedHashMap<>();
    private static final Set<String> issued = new HashSet<>();
    private static String accessToken;
    private static long expire;

    private EzvizCloud() {
    }

    /** A camera (one channel) joins the account. */
    public static synchronized Camera addCamera(String deviceSerial, String name) {
        Camera camera = new Camera(deviceSerial, name);
        cameras.put(deviceSerial, camera);
        return camera;
    }

    /** The user signs in on the login page: a new access token, the previous one no longer counts. */
    public static synchronized String signIn() {
        signOut();
        accessToken = UUID.randomUUID().toString();
        expire = System.currentTimeMillis() + TOKEN_LIFE_MS;
        return accessToken;
    }

    /** Ends the session; the talk and operation tokens it issued die with it. */
    public static synchronized void signOut() {
        accessToken = null;
        issued.clear();
    }

    public static synchronized long getExpire() {
        return expire;
    }

    public static synchronized boolean isSignedIn(String token) {
        return token != null && token.equals(accessToken) && System.currentTimeMillis() < expire;
    }

    /** The account's cameras, or null when the token is not a live session. */
    public static synchronized List<Camera> getCameras(String token) {
        return isSignedIn(token) ? new ArrayList<>(cameras.values()) : null;
    }

    public static synchronized Camera getCamera(String deviceSerial) {
        return cameras.get(deviceSerial);
    }

    /** A one-session token (VTDU token or device operation code) for a signed-in user, else null. */
    public static synchronized String issueToken(String token) {
        if (!isSignedIn(token)) {
            return null;
        }
        String t = UUID.randomUUID().toString();
        issued.add(t);
        return t;
    }

    public static synchronized boolean checkToken(String t) {
        return issued.contains(t);
    }

    /** One camera of the account: a device the app talks to through the cloud. */
    public static final class Camera {
        public final String deviceSerial;
        public final int channelNo = 1;
        public final String name;
        public volatile boolean online = true;
        /** On the phone's own network, so talk goes through the LAN relay (CAS) instead of the TTS server. */
        public volatile boolean inLan = true;
        /** 1 full duplex, 3 press-to-talk. */
        public volatile int supportTalk = 1;
        /** The audio encoding the camera talks in. */
        public volatile int encodeType = 2;
        /** The last PTZ command and whether the camera is moving. */
        public volatile String ptzCommand;
        public volatile boolean ptzMoving;
        /** How many players show the camera's live video. */
        public final AtomicInteger viewers = new AtomicInteger();
        /** What the camera's speaker played from the talk sessions. */
        public final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        private Camera(String deviceSerial, String name) {
            this.deviceSerial = deviceSerial;
            this.name = name;
        }

        /** A talk session that receives what the camera's microphone hears. */
        public interface Listener {
            void heard(byte[] pcm);
        }

        public void addListener(Listener l) {
            listeners.add(l);
        }

        public void removeListener(Listener l) {
            listeners.remove(l);
        }

        public synchronized void play(byte[] data, int len) {
            speaker.write(data, 0, len);
        }

        /** The camera's microphone picks up sound (16-bit mono PCM); every open talk session gets it. */
        public void hear(byte[] pcm) {
            for (Listener l : listeners) {
                l.heard(pcm);
            }
        }

        /** The camera raises an alarm: the cloud pushes it to the app through the push client's broadcast. */
        public void alarm(Context app) {
            Intent intent = new Intent("com.ezviz.push.sdk.android.intent.action.MESSAGE");
            intent.setPackage(app.getPackageName());
            intent.putExtra("message_extra", "{\"type\":1,\"deviceSerial\":\"" + deviceSerial
                    + "\",\"time\":" + System.currentTimeMillis() + "}");
            app.sendBroadcast(intent);
        }
    }
}
