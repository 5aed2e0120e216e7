// Stand-in for the door-station intercom SDK (xwp.jr.VISdk).
package xwp.jr;

import android.view.Surface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

/**
 * The app's side of the intercom. StartSvr listens on 127.0.0.1, where a door station (the
 * stand-in is stubs/doorstation/DoorStation) connects and rings. Messages both ways are a type
 * byte, a 4-byte length and that many bytes: R ring, A answer (the AcceptRing options),
 * V send your video, C connected, P audio (PCM 16-bit mono 11025 Hz), H hang up.
 * One call at a time: idle, ringing (rang, not answered), calling (answered, the door not yet
 * connected), connected. A door that rings during a call is told H. Events go to VIEvent:
 * ringing, connected, and a hang-up by the door or its going away; hanging up here posts none.
 * Video is not carried: the remote window is only kept.
 */
public final class VISdk {
    private static final int IDLE = 0;
    private static final int RINGING = 1;
    private static final int CALLING = 2;
    private static final int CONNECTED = 3;

    private static ServerSocket server;
    private static Socket door;
    private static DataOutputStream out;
    private static int state = IDLE;
    private static final LinkedList<byte[]> audio = new LinkedList<byte[]>();
    private static Surface remoteWindow;

    private VISdk() {
    }

    public static synchronized boolean StartSvr(int port) {
        if (IsSvrRunning()) {
            return true;
        }
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            return false;
        }
        final ServerSocket listening = server;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = listening.accept();
                        Thread call = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        call.setDaemon(true);
                        call.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return true;
    }

    public static synchronized boolean IsSvrRunning() {
        return server != null && !server.isClosed();
    }

    public static synchronized boolean IsRinging() {
        return state == RINGING;
    }

    public static synchronized boolean IsCalling() {
        return state == CALLING;
    }

    public static synchronized boolean IsConnected() {
        return state == CONNECTED;
    }

    /** Answers a ringing door; options such as "RequestVideo=1\r\nSendVideo=0\r\n" go with it. */
    public static synchronized void AcceptRing(String options) {
        if (state == RINGING && send('A', options.getBytes())) {
            state = CALLING;
        }
    }

    public static synchronized void RequestCallerSendVideo() {
        if (state == RINGING) {
            send('V', new byte[0]);
        }
    }

    public static synchronized void HangUp() {
        if (door != null) {
            send('H', new byte[0]);
            close(door);
        }
        end();
    }

    public static synchronized void SetRemoteVideoWindow(Surface surface) {
        remoteWindow = surface;
    }

    /** The oldest audio from the door not yet taken, or null. */
    public static synchronized byte[] GetAudio() {
        return audio.poll();
    }

    public static synchronized void SendAudio(byte[] pcm) {
        if (state == CONNECTED) {
            send('P', pcm);
        }
    }

    private static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            if (in.readByte() != 'R') {
                close(socket);
                return;
            }
            in.readFully(new byte[in.readInt()]);
            synchronized (VISdk.class) {
                if (state != IDLE) {
                    DataOutputStream busy = new DataOutputStream(socket.getOutputStream());
                    busy.writeByte('H');
                    busy.writeInt(0);
                    busy.flush();
                    close(socket);
                    return;
                }
                door = socket;
                out = new DataOutputStream(socket.getOutputStream());
                state = RINGING;
                VIEvent.post("event=EVT_Ringing_ip=" + socket.getInetAddress().getHostAddress());
            }
            while (true) {
                byte type = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                synchronized (VISdk.class) {
                    if (door != socket) {
                        return;
                    }
                    if (type == 'C' && state == CALLING) {
                        state = CONNECTED;
                        VIEvent.post("event=EVT_Connected");
                    } else if (type == 'P' && state == CONNECTED) {
                        audio.add(data);
                    } else if (type == 'H') {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // the door went away
        }
        synchronized (VISdk.class) {
            if (door == socket) {
                end();
                VIEvent.post("event=EVT_HangUp");
            }
        }
        close(socket);
    }

    private static boolean send(char type, byte[] data) {
        try {
            out.writeByte(type);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void end() {
        door = null;
        out = null;
        state = IDLE;
        audio.clear();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
