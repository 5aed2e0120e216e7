// Stand-in for a door station of the intercom, the device that xwp.jr.VISdk answers.
package doorstation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rings the app on 127.0.0.1 (VISdk.StartSvr's port, 5056 in the app), sends a 440 Hz tone as its
 * microphone while the call is connected and counts the audio the app sends, hangs up, and takes
 * unlock commands on 127.0.0.1 (port 55555 in the app), printing each. It speaks VISdk's messages:
 * a type byte, a 4-byte length and that many bytes (R ring, A answer, V send your video,
 * C connected, P audio as PCM 16-bit mono 11025 Hz, H hang up). It has no camera, so it answers
 * a request for video with nothing.
 * <p>
 * Start: {@code java -cp target/classes doorstation.DoorStation [appPort [unlockPort]]}, then type
 * ring, hangup or quit.
 */
public class DoorStation {
    private static final int SAMPLE_RATE = 11025;
    private static final int CHUNK_SAMPLES = 512;

    private final int appPort;
    private final int unlockPort;
    private final List<String> unlockCommands = new CopyOnWriteArrayList<String>();
    private ServerSocket unlockServer;
    private Socket call;
    private DataOutputStream out;
    private volatile boolean connected;
    private volatile long audioReceived;

    public DoorStation(int appPort, int unlockPort) {
        this.appPort = appPort;
        this.unlockPort = unlockPort;
    }

    /** Starts taking unlock commands. */
    public void start() throws IOException {
        unlockServer = new ServerSocket(unlockPort, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = unlockServer.accept();
                        InputStream in = socket.getInputStream();
                        ByteArrayOutputStream command = new ByteArrayOutputStream();
                        byte[] buf = new byte[256];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            command.write(buf, 0, n);
                        }
                        socket.close();
                        String text = command.toString("UTF-8");
                        unlockCommands.add(text);
                        log("unlock: " + text);
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
        log("taking unlock commands on 127.0.0.1:" + unlockPort);
    }

    public synchronized void ring() throws IOException {
        if (call != null) {
            return;
        }
        final Socket socket = new Socket("127.0.0.1", appPort);
        call = socket;
        out = new DataOutputStream(socket.getOutputStream());
        audioReceived = 0;
        send('R', new byte[0]);
        log("ringing 127.0.0.1:" + appPort);
        daemon(new Runnable() {
            @Override
            public void run() {
                listen(socket);
            }
        });
    }

    public synchronized void hangUp() {
        if (call == null) {
            return;
        }
        try {
            send('H', new byte[0]);
        } catch (IOException e) {
            // the app is gone already
        }
        end("hung up");
    }

    public void stop() {
        hangUp();
        if (unlockServer != null) {
            try {
                unlockServer.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public List<String> unlockCommands() {
        return unlockCommands;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Bytes of audio the app sent during the current or last call. */
    public long audioReceived() {
        return audioReceived;
    }

    private void listen(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte type = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == 'A') {
                    log("answered (" + new String(data, "UTF-8").trim().replace("\r\n", ", ") + ")");
                    synchronized (this) {
                        send('C', new byte[0]);
                        connected = true;
                    }
                    daemon(new Runnable() {
                        @Override
                        public void run() {
                            speak();
                        }
                    });
                } else if (type == 'V') {
                    log("asked for video; there is no camera");
                } else if (type == 'P') {
                    audioReceived += data.length;
                } else if (type == 'H') {
                    break;
                }
            }
        } catch (IOException e) {
            // the app went away, or this side hung up
        }
        synchronized (this) {
            if (call == socket) {
                end("the app hung up");
            }
        }
    }

    /** The microphone: a 440 Hz tone, in chunks of 512 samples at their real pace. */
    private void speak() {
        byte[] chunk = new byte[CHUNK_SAMPLES * 2];
        long sample = 0;
        while (connected) {
            for (int i = 0; i < CHUNK_SAMPLES; i++, sample++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE));
                chunk[2 * i] = (byte) v;
                chunk[2 * i + 1] = (byte) (v >> 8);
            }
            synchronized (this) {
                if (!connected) {
                    break;
                }
                try {
                    send('P', chunk);
                } catch (IOException e) {
                    break;
                }
            }
            try {
                Thread.sleep(1000L * CHUNK_SAMPLES / SAMPLE_RATE);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void send(char type, byte[] data) throws IOException {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private void end(String why) {
        connected = false;
        try {
            call.close();
        } catch (IOException e) {
            // already closed
        }
        call = null;
        log(why + " (" + audioReceived + " bytes of audio received)");
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static void log(String s) {
        System.out.println("door station: " + s);
    }

    public static void main(String[] args) throws IOException {
        DoorStation door = new DoorStation(args.length > 0 ? Integer.parseInt(args[0]) : 5056,
                args.length > 1 ? Integer.parseInt(args[1]) : 55555);
        door.start();
        System.out.println("commands: ring, hangup, quit");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !"quit".equals(line.trim())) {
            try {
                if ("ring".equals(line.trim())) {
                    door.ring();
                } else if ("hangup".equals(line.trim())) {
                    door.hangUp();
                }
            } catch (IOException e) {
                log("cannot reach the app: " + e.getMessage());
            }
        }
        door.stop();
    }
}
