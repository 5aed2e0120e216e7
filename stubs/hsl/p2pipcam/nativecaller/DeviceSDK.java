// Stand-in for the HSL P2P camera SDK's native caller. Sessions reach the IpCamera stand-ins; like
// the native side, one SDK thread calls back the object given to setCallback by method name
// (CallBack_Event, CallBack_AlarmMessage, CallBack_SetParam, CallBack_GetParam, callBackAudioData)
// and writes decoded frames into the renderer given to setRender (writeSample(byte[] yuv420p, w, h)).
package hsl.p2pipcam.nativecaller;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class DeviceSDK {

    static final int PARAM_USERS = 8194;
    private static final int PARAM_SET_ALARM = 8215;
    private static final int PARAM_GET_ALARM = 8216;

    private static final int STATUS_CONNECTING = 0;
    private static final int STATUS_WRONG_USER = 1;
    private static final int STATUS_OFFLINE = 9;
    private static final int STATUS_ONLINE = 100;

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private static final ScheduledExecutorService sdkThread = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hsl-sdk");
            t.setDaemon(true);
            return t;
        }
    });

    private static final Map<Long, Session> sessions = new HashMap<Long, Session>();
    private static long nextId = 1;
    private static Object callback;

    private static class Session {
        final long id;
        final String user;
        final String pwd;
        final String uid;
        IpCamera camera;
        Object render;
        ScheduledFuture<?> video;
        ScheduledFuture<?> audio;
        boolean talking;
        int frames;

        Session(long id, String user, String pwd, String uid) {
            this.id = id;
            this.user = user;
            this.pwd = pwd;
            this.uid = uid;
        }
    }

    private DeviceSDK() {
    }

    public static void initLib() {
    }

    public static void initialize(String server) {
    }

    public static synchronized void setCallback(Object object) {
        callback = object;
    }

    // LAN search: the project's CallBack_SearchDevice does nothing, so nothing is searched.
    public static void initSearchDevice() {
    }

    public static void unInitSearchDevice() {
    }

    public static void setSearchCallback(Object object) {
    }

    public static void networkDetect() {
    }

    /** A session for the camera uid; 0 when there is no id to reach. */
    public static synchronized long createDevice(String user, String pwd, String ip, int port, String uid, int type) {
        if (uid == null || uid.length() == 0) {
            return 0;
        }
        long id = nextId++;
        sessions.put(id, new Session(id, user, pwd, uid));
        return id;
    }

    /** Connects: status 0, then 100 when the camera is there and takes the account, 1 or 9 otherwise. */
    public static void openDevice(final long id) {
        final Session s = session(id);
        if (s == null) {
            return;
        }
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                call("CallBack_Event", id, (long) STATUS_CONNECTING);
                IpCamera camera = IpCamera.find(s.uid);
                int status = STATUS_OFFLINE;
                if (camera != null) {
                    status = camera.accepts(s.user, s.pwd) ? STATUS_ONLINE : STATUS_WRONG_USER;
                }
                synchronized (DeviceSDK.class) {
                    s.camera = status == STATUS_ONLINE ? camera : null;
                }
                call("CallBack_Event", id, (long) status);
            }
        });
    }

    public static synchronized void setRender(long id, Object render) {
        Session s = sessions.get(id);
        if (s != null) {
            s.render = render;
        }
    }

    /** Writes a frame into the session's renderer every 100 ms. */
    public static synchronized void startPlayStream(long id, int stream, int substream) {
        final Session s = online(id);
        if (s == null || s.video != null) {
            return;
        }
        s.video = sdkThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Object render;
                int shift;
                synchronized (DeviceSDK.class) {
                    render = s.render;
                    shift = s.frames++;
                }
                // a grey ramp that moves one step a frame
                byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        frame[y * WIDTH + x] = (byte) (x + y + shift);
                    }
                }
                Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
                if (render != null) {
                    invoke(render, "writeSample", frame, WIDTH, HEIGHT);
                    s.camera.sent(render);
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stopPlayStream(long id) {
        Session s = sessions.get(id);
        if (s != null && s.video != null) {
            s.video.cancel(false);
            s.video = null;
        }
    }

    /** Passes the camera's microphone to callBackAudioData, 40 ms at a time. */
    public static synchronized void startPlayAudio(final long id, int type) {
        final Session s = online(id);
        if (s == null || s.audio != null) {
            return;
        }
        s.audio = sdkThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = s.camera.listen();
                call("callBackAudioData", id, pcm, pcm.length);
            }
        }, 0, 40, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stopPlayAudio(long id) {
        Session s = sessions.get(id);
        if (s != null && s.audio != null) {
            s.audio.cancel(false);
            s.audio = null;
        }
    }

    public static synchronized void startTalk(long id) {
        Session s = online(id);
        if (s != null) {
            s.talking = true;
        }
    }

    public static synchronized void stopTalk(long id) {
        Session s = sessions.get(id);
        if (s != null) {
            s.talking = false;
        }
    }

    /** Talk data reaches the camera's speaker while talk is on. */
    public static synchronized void SendTalkData(long id, byte[] data, int len) {
        Session s = online(id);
        if (s != null && s.talking) {
            s.camera.hear(data, len);
        }
    }

    public static synchronized void ptzControl(long id, int command) {
        Session s = online(id);
        if (s != null) {
            s.camera.setPtz(command);
        }
    }

    /** Answers through CallBack_GetParam; 8216 reads the alarm parameters set with 8215. */
    public static void getDeviceParam(final long id, final int paramId) {
        final Session s = online(id);
        if (s == null) {
            return;
        }
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                String value = s.camera.read(paramId == PARAM_GET_ALARM ? PARAM_SET_ALARM : paramId);
                call("CallBack_GetParam", id, (long) paramId, value);
            }
        });
    }

    /** Stores the JSON on the camera and answers through CallBack_SetParam: 0 done, -1 failed. */
    public static void setDeviceParam(final long id, final int paramId, final String json) {
        final Session s = online(id);
        int result = -1;
        if (s != null) {
            try {
                s.camera.setParam(paramId, json);
                result = 0;
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        final int answer = result;
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                call("CallBack_SetParam", id, (long) paramId, answer);
            }
        });
    }

    /** The camera uid alarms: CallBack_AlarmMessage for each open session to it, waited for. */
    static void alarm(final String uid, final int msgType) {
        try {
            sdkThread.submit(new Runnable() {
                @Override
                public void run() {
                    List<Long> ids = new ArrayList<Long>();
                    synchronized (DeviceSDK.class) {
                        for (Session s : sessions.values()) {
                            if (s.camera != null && s.uid.equals(uid)) {
                                ids.add(s.id);
                            }
                        }
                    }
                    for (long id : ids) {
                        call("CallBack_AlarmMessage", id, msgType);
                    }
                }
            }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized Session session(long id) {
        return sessions.get(id);
    }

    private static synchronized Session online(long id) {
        Session s = sessions.get(id);
        return s != null && s.camera != null ? s : null;
    }

    private static void call(String method, Object... args) {
        Object target;
        synchronized (DeviceSDK.class) {
            target = callback;
        }
        invoke(target, method, args);
    }

    private static void invoke(Object target, String name, Object... args) {
        if (target == null) {
            return;
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.invoke(target, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
