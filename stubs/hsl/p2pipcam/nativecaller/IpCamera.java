// Stand-in for an HSL P2P camera on the network, as the DeviceSDK stand-in reaches it: a camera is
// known by its P2P id (a monitor row's uuid) and has user accounts, parameters kept by id, a PTZ
// head, a speaker for talk data and a microphone. Tests add cameras and raise their alarms here.
package hsl.p2pipcam.nativecaller;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IpCamera {

    private static final Map<String, IpCamera> cameras = new HashMap<String, IpCamera>();

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<Integer, JSONObject> params = new HashMap<Integer, JSONObject>();
    private int ptz = -1;
    private int heard;
    private final Set<Object> renderers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private int reads;
    private double phase;

    /** Puts a camera on the network under the P2P id uid, with one account. */
    public static synchronized IpCamera add(String uid, String user, String password) {
        IpCamera camera = new IpCamera();
        camera.accounts.put(user, password);
        cameras.put(uid, camera);
        return camera;
    }

    static synchronized IpCamera find(String uid) {
        return cameras.get(uid);
    }

    /** The camera with this id raises an alarm; returns once the SDK has called back for every open session. */
    public static void raiseAlarm(String uid, int msgType) {
        DeviceSDK.alarm(uid, msgType);
    }

    synchronized boolean accepts(String user, String password) {
        return accounts.containsKey(user) && accounts.get(user).equals(password);
    }

    /** Merges the keys of json into the parameter set paramId; 8194 replaces the accounts. */
    synchronized void setParam(int paramId, String json) throws JSONException {
        JSONObject in = new JSONObject(json);
        JSONObject kept = params.get(paramId);
        if (kept == null) {
            kept = new JSONObject();
            params.put(paramId, kept);
        }
        for (Iterator<String> keys = in.keys(); keys.hasNext();) {
            String key = keys.next();
            kept.put(key, in.get(key));
        }
        if (paramId == DeviceSDK.PARAM_USERS) {
            accounts.clear();
            for (int i = 1; i <= 3; i++) {
                String user = kept.optString("user" + i);
                if (user.length() > 0) {
                    accounts.put(user, kept.optString("pwd" + i));
                }
            }
        }
    }

    /** How many times the app has read the camera's parameters. */
    public synchronized int getReads() {
        return reads;
    }

    /** The parameter set paramId as JSON, "{}" when nothing was set. */
    public synchronized String getParam(int paramId) {
        JSONObject kept = params.get(paramId);
        return kept == null ? "{}" : kept.toString();
    }

    synchronized String read(int paramId) {
        reads++;
        return getParam(paramId);
    }

    synchronized void setPtz(int command) {
        ptz = command;
    }

    /** The last PTZ command the head got (0/2/4/6 move up/down/left/right, odd ones stop), -1 before any. */
    public synchronized int getPtz() {
        return ptz;
    }

    synchronized void hear(byte[] data, int len) {
        heard += len;
    }

    /** How many bytes of talk data the speaker has played. */
    public synchronized int getHeard() {
        return heard;
    }

    synchronized void sent(Object renderer) {
        renderers.add(renderer);
    }

    /** On how many players (renderers) the camera's video has been shown. */
    public synchronized int getPlayers() {
        return renderers.size();
    }

    /** 40 ms of the microphone: a 440 Hz tone, 8 kHz 16-bit mono little-endian PCM. */
    synchronized byte[] listen() {
        byte[] pcm = new byte[640];
        for (int i = 0; i < pcm.length; i += 2) {
            short s = (short) (Math.sin(phase) * 8000);
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
            phase += 2 * Math.PI * 440 / 8000;
        }
        return pcm;
    }
}
