// Stand-in for the camera network SDK (com.company.NetSDK.INetSDK).
package com.company.NetSDK;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Logs in to cameras over TCP and plays their stream. The camera's side of the protocol is the
 * stand-in camera in stubs/dhcamera (DhCamera): length-prefixed text commands on one connection per
 * login, and one more connection per real play that carries the stream frames, which a reader
 * thread hands to the CB_fRealDataCallBackEx set for it. Handles are non-zero; 0 means failure.
 */
public final class INetSDK {
    /** 1.00.00000, as GetSDKVersion's callers split it. */
    private static final int VERSION = 10000000;
    /** The QuerySystemInfo type that fills SDK_DEV_ENABLE_INFO. */
    private static final int QUERY_DEV_ENABLE = 26;
    /** The CB_fSubDisConnect interface type of a real-play connection. */
    private static final int SUBCONN_REALPLAY = 0;

    private static boolean initialised;
    private static CB_fDisConnect disConnect;
    private static CB_fSubDisConnect subDisConnect;
    private static int connectWaitMs = 5000;
    private static int connectTries = 1;
    private static int waitMs = 5000;
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();
    private static final Map<Long, RealPlay> realPlays = new ConcurrentHashMap<Long, RealPlay>();

    private INetSDK() {
    }

    /** The native libraries; there are none here. */
    public static void LoadLibrarys() {
    }

    public static synchronized boolean Init(CB_fDisConnect cbDisConnect) {
        disConnect = cbDisConnect;
        initialised = true;
        return true;
    }

    public static synchronized void SetConnectTime(int waitTime, int tryTimes) {
        connectWaitMs = waitTime;
        connectTries = tryTimes;
    }

    public static synchronized void SetNetworkParam(NET_PARAM param) {
        waitMs = param.nWaittime;
    }

    public static int GetSDKVersion() {
        return VERSION;
    }

    public static synchronized void SetSubconnCallBack(CB_fSubDisConnect cb) {
        subDisConnect = cb;
    }

    /**
     * nSpecCap (the login mode: 19 through the P2P proxy, 20 direct) and pCapParam change nothing
     * here, since a proxied port is reached like the camera itself. nError cannot carry a code back
     * (an Integer cannot be changed), so a failure is told only by the 0 handle.
     */
    public static long LoginEx(String ip, int port, String user, String password, int nSpecCap,
            Object pCapParam, NET_DEVICEINFO deviceInfo, Integer nError) {
        if (!initialised) {
            return 0;
        }
        Socket socket = connect(ip, port);
        if (socket == null) {
            return 0;
        }
        try {
            Session session = new Session(socket, ip, port);
            String[] reply = split(session.request("LOGIN\n" + user + "\n" + password, waitMs));
            if (!"OK".equals(reply[0]) || reply.length != 4) {
                session.close();
                return 0;
            }
            session.token = reply[1];
            deviceInfo.byChanNum = (byte) Integer.parseInt(reply[2]);
            deviceInfo.byAlarmOutPortNum = (byte) Integer.parseInt(reply[3]);
            long handle = nextHandle.getAndIncrement();
            session.handle = handle;
            sessions.put(handle, session);
            return handle;
        } catch (IOException e) {
            close(socket);
            return 0;
        }
    }

    /** The handle is gone afterwards even if the camera can no longer be told. */
    public static boolean Logout(long loginHandle) {
        Session session = sessions.remove(loginHandle);
        if (session == null) {
            return false;
        }
        for (RealPlay play : realPlays.values()) {
            if (play.session == session) {
                StopRealPlayEx(play.handle);
            }
        }
        session.request("LOGOUT", waitMs);
        session.close();
        return true;
    }

    public static boolean QuerySystemInfo(long loginHandle, int type, Object out, int waitTime) {
        Session session = sessions.get(loginHandle);
        if (session == null || type != QUERY_DEV_ENABLE || !(out instanceof SDK_DEV_ENABLE_INFO)) {
            return false;
        }
        String[] reply = split(session.request("FUNCTIONS", waitTime));
        if (!"OK".equals(reply[0])) {
            return false;
        }
        int[] flags = ((SDK_DEV_ENABLE_INFO) out).IsFucEnable;
        for (int i = 1; i < reply.length && i <= flags.length; i++) {
            flags[i - 1] = Integer.parseInt(reply[i]);
        }
        return true;
    }

    public static boolean QueryProductionDefinition(long loginHandle, SDK_PRODUCTION_DEFNITION out,
            int waitTime) {
        Session session = sessions.get(loginHandle);
        if (session == null) {
            return false;
        }
        String[] reply = split(session.request("PRODUCTION", waitTime));
        if (!"OK".equals(reply[0]) || reply.length != 3) {
            return false;
        }
        out.nVideoInChannel = Integer.parseInt(reply[1]);
        out.nMaxRemoteInputChannels = Integer.parseInt(reply[2]);
        return true;
    }

    public static boolean SetDeviceMode(long loginHandle, int mode, int value) {
        Session session = sessions.get(loginHandle);
        return session != null && "OK".equals(session.request("MODE\n" + mode + "\n" + value, waitMs));
    }

    /** Command 0 up, 1 down, 2 left, 3 right, 4 zoom in, 5 zoom out; stop ends the movement. */
    public static boolean SDKPTZControl(long loginHandle, int channel, int command, byte param1,
            byte param2, byte param3, boolean stop) {
        Session session = sessions.get(loginHandle);
        return session != null && "OK".equals(session.request("PTZ\n" + channel + "\n" + command + "\n"
                + param1 + "\n" + param2 + "\n" + param3 + "\n" + (stop ? 1 : 0), waitMs));
    }

    public static long RealPlayEx(long loginHandle, int channel, int streamType) {
        Session session = sessions.get(loginHandle);
        if (session == null) {
            return 0;
        }
        Socket socket = connect(session.ip, session.port);
        if (socket == null) {
            return 0;
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(new DataOutputStream(socket.getOutputStream()),
                    "PLAY\n" + session.token + "\n" + channel + "\n" + streamType);
            socket.setSoTimeout(waitMs);
            if (!"OK".equals(receive(in))) {
                close(socket);
                return 0;
            }
            socket.setSoTimeout(0);
            RealPlay play = new RealPlay(nextHandle.getAndIncrement(), session, socket, in);
            realPlays.put(play.handle, play);
            play.start();
            return play.handle;
        } catch (IOException e) {
            close(socket);
            return 0;
        }
    }

    /** flag is a mask of the data types to hand on; bit 0 is type 0, the stream itself. */
    public static boolean SetRealDataCallBackEx(long realHandle, CB_fRealDataCallBackEx cb, int flag) {
        RealPlay play = realPlays.get(realHandle);
        if (play == null) {
            return false;
        }
        play.flag = flag;
        play.callback = cb;
        return true;
    }

    public static boolean StopRealPlayEx(long realHandle) {
        RealPlay play = realPlays.remove(realHandle);
        if (play == null) {
            return false;
        }
        close(play.socket);
        return true;
    }

    /** Nothing here saves a real play to a file, so there is never a saving to stop. */
    public static boolean StopSaveRealData(long realHandle) {
        return false;
    }

    public static void Cleanup() {
        for (Long handle : new ArrayList<Long>(sessions.keySet())) {
            Logout(handle);
        }
        synchronized (INetSDK.class) {
            disConnect = null;
            subDisConnect = null;
            initialised = false;
        }
    }

    private static Socket connect(String ip, int port) {
        for (int i = 0; i < Math.max(1, connectTries); i++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, port), connectWaitMs);
                return socket;
            } catch (IOException e) {
                close(socket);
            }
        }
        return null;
    }

    private static String[] split(String reply) {
        return reply == null ? new String[] {""} : reply.split("\n", -1);
    }

    private static void send(DataOutputStream out, String text) throws IOException {
        byte[] b = text.getBytes("UTF-8");
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    private static byte[] receiveBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static String receive(DataInputStream in) throws IOException {
        return new String(receiveBytes(in), "UTF-8");
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One login: its connection, and a reader thread that queues the camera's answers. */
    private static class Session {
        final Socket socket;
        final String ip;
        final int port;
        final DataOutputStream out;
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        volatile boolean closed;
        String token;
        long handle;

        Session(Socket socket, String ip, int port) throws IOException {
            this.socket = socket;
            this.ip = ip;
            this.port = port;
            this.out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            replies.add(receive(in));
                        }
                    } catch (IOException e) {
                        dropped();
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** The camera's answer, or null when none comes within waitTime or the link is down. */
        synchronized String request(String command, int waitTime) {
            if (closed) {
                return null;
            }
            replies.clear();
            try {
                send(out, command);
                String reply = replies.poll(waitTime, TimeUnit.MILLISECONDS);
                return closed && "".equals(reply) ? null : reply;
            } catch (IOException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        private void dropped() {
            boolean wasOpen = !closed;
            closed = true;
            replies.add("");
            CB_fDisConnect cb = disConnect;
            if (wasOpen && handle != 0 && sessions.get(handle) == this && cb != null) {
                cb.invoke(handle, ip, port);
            }
        }

        void close() {
            closed = true;
            INetSDK.close(socket);
        }
    }

    /** One real play: its connection, and a reader thread that hands the frames on. */
    private static class RealPlay extends Thread {
        final long handle;
        final Session session;
        final Socket socket;
        final DataInputStream in;
        volatile CB_fRealDataCallBackEx callback;
        volatile int flag;

        RealPlay(long handle, Session session, Socket socket, DataInputStream in) {
            this.handle = handle;
            this.session = session;
            this.socket = socket;
            this.in = in;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    byte[] data = receiveBytes(in);
                    CB_fRealDataCallBackEx cb = callback;
                    if (cb != null && (flag & 1) != 0) {
                        cb.invoke(handle, 0, data, data.length, 0);
                    }
                }
            } catch (IOException e) {
                // Closed by StopRealPlayEx, or dropped by the camera.
                CB_fSubDisConnect cb = subDisConnect;
                if (realPlays.remove(handle) != null && cb != null) {
                    cb.invoke(SUBCONN_REALPLAY, false, handle, session.handle);
                }
            }
        }
    }
}
