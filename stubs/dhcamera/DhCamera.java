// Stand-in for a network camera of the kind the camera SDK stand-in (com.company.NetSDK) logs in to.
package dhcamera;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A camera (a recorder) with two channels and no alarm outputs, listening on 127.0.0.1. It records
 * nothing, so it offers neither playback speed control nor a recording schedule.
 * <p>
 * Every message, both ways, is a 4-byte length and that many bytes; commands and answers are
 * UTF-8 text whose fields are separated by '\n'. A connection opens with either
 * <ul>
 * <li>{@code LOGIN user password}, answered {@code OK token channels alarmOuts} or {@code FAIL};
 * the connection is then the session and takes {@code FUNCTIONS} (flags: playback speed control,
 * schedule), {@code PRODUCTION} (video inputs, remote inputs), {@code MODE mode value},
 * {@code PTZ channel command p1 p2 p3 stop} and {@code LOGOUT}; or</li>
 * <li>{@code PLAY token channel streamType}, answered {@code OK} (or {@code FAIL}) and followed by
 * stream frames, 25 a second, while the session of that token lasts.</li>
 * </ul>
 * With a P2P server it registers there under its serial number and stays online while that
 * connection lasts.
 * <p>
 * Start: {@code java -cp target/classes dhcamera.DhCamera [port user password [uuid p2pPort key]]}
 * (defaults 37777 admin admin); with a uuid it also starts the P2P server on p2pPort.
 */
public class DhCamera {
    private static final int CHANNELS = 2;
    private static final int FRAME_SIZE = 2048;
    private static final String[] PTZ_NAMES = {"up", "down", "left", "right", "zoom in", "zoom out"};

    private final int port;
    private final String user;
    private final String password;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
    private final SecureRandom random = new SecureRandom();
    /** The last PTZ command the head got: 0 up, 1 down, 2 left, 3 right, 4 zoom in, 5 zoom out; -1 before any. */
    public volatile int ptzCommand = -1;
    /** Whether that command is moving the head (started, not yet stopped). */
    public volatile boolean ptzMoving;

    public DhCamera(int port, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void start() throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        open.add(server);
        log("listening on 127.0.0.1:" + port);
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        open.add(socket);
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
    }

    /** Goes online at the P2P server on 127.0.0.1:p2pPort under the given serial number. */
    public void registerWith(int p2pPort, String uuid) throws IOException {
        Socket socket = new Socket("127.0.0.1", p2pPort);
        open.add(socket);
        send(new DataOutputStream(socket.getOutputStream()), "DEVICE\n" + uuid);
        if (!"OK".equals(receive(new DataInputStream(socket.getInputStream())))) {
            throw new IOException("P2P server refused " + uuid);
        }
        log("online at the P2P server as " + uuid);
    }

    public void stop() {
        for (Closeable c : open) {
            close(c);
        }
        open.clear();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String[] first = receive(in).split("\n", -1);
            if ("LOGIN".equals(first[0])) {
                session(first, in, out);
            } else if ("PLAY".equals(first[0])) {
                play(first, out);
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            close(socket);
            open.remove(socket);
        }
    }

    private void session(String[] login, DataInputStream in, DataOutputStream out) throws IOException {
        if (login.length != 3 || !user.equals(login[1]) || !password.equals(login[2])) {
            log("login refused for " + (login.length > 1 ? login[1] : ""));
            send(out, "FAIL");
            return;
        }
        String token = Long.toHexString(random.nextLong());
        tokens.add(token);
        log("logged in: " + login[1]);
        try {
            send(out, "OK\n" + token + "\n" + CHANNELS + "\n0");
            while (true) {
                String[] cmd = receive(in).split("\n", -1);
                if ("FUNCTIONS".equals(cmd[0])) {
                    send(out, "OK\n0\n0");
                } else if ("PRODUCTION".equals(cmd[0])) {
                    send(out, "OK\n" + CHANNELS + "\n0");
                } else if ("MODE".equals(cmd[0]) && cmd.length == 3) {
                    log("mode " + cmd[1] + " set to " + cmd[2]);
                    send(out, "OK");
                } else if ("PTZ".equals(cmd[0]) && cmd.length == 7 && channel(cmd[1]) >= 0) {
                    int command = Integer.parseInt(cmd[2]);
                    ptzCommand = command;
                    ptzMoving = !"1".equals(cmd[6]);
                    String name = command >= 0 && command < PTZ_NAMES.length ? PTZ_NAMES[command] : "command " + command;
                    log("channel " + cmd[1] + ": " + name + ("1".equals(cmd[6]) ? " stop" : " start")
                            + " (" + cmd[3] + ", " + cmd[4] + ", " + cmd[5] + ")");
                    send(out, "OK");
                } else if ("LOGOUT".equals(cmd[0])) {
                    send(out, "OK");
                    log("logged out: " + login[1]);
                    return;
                } else {
                    send(out, "FAIL");
                }
            }
        } finally {
            tokens.remove(token);
        }
    }

    private void play(String[] cmd, DataOutputStream out) throws IOException {
        if (cmd.length != 4 || !tokens.contains(cmd[1]) || channel(cmd[2]) < 0) {
            send(out, "FAIL");
            return;
        }
        String token = cmd[1];
        send(out, "OK");
        log("streaming channel " + cmd[2] + ", stream type " + cmd[3]);
        for (int n = 0; tokens.contains(token); n++) {
            byte[] frame = new byte[FRAME_SIZE];
            Arrays.fill(frame, (byte) n);
            byte[] head = ("frame " + n + " channel " + cmd[2] + "\n").getBytes("UTF-8");
            System.arraycopy(head, 0, frame, 0, head.length);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
        log("stream of channel " + cmd[2] + " ended");
    }

    private static int channel(String s) {
        try {
            int channel = Integer.parseInt(s);
            return channel >= 0 && channel < CHANNELS ? channel : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static void send(DataOutputStream out, String text) throws IOException {
        byte[] b = text.getBytes("UTF-8");
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    static String receive(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void log(String s) {
        System.out.println("camera :" + port + ": " + s);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 37777;
        DhCamera camera = new DhCamera(port, args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        camera.start();
        if (args.length > 5) {
            new P2PServer(Integer.parseInt(args[4]), args[5]).start();
            camera.registerWith(Integer.parseInt(args[4]), args[3]);
        }
        Thread.currentThread().join();
    }
}
