// Stand-in for the camera maker's P2P proxy client (com.mm.android.dhproxy.client.DHProxyClient).
package com.mm.android.dhproxy.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reaches a camera by its serial number through a P2P server (the stand-in server is
 * stubs/dhcamera/P2PServer, same framing as the camera): init presents the access key, query asks
 * whether a device is online and where, and addPort opens a local port on 127.0.0.1 whose
 * connections are relayed to that device's port.
 * status(): 3 = connected to the server and the key accepted, 0 otherwise.
 * query(): 1 = the device is online, 0 = not.
 * portStatus(): 1 = the mapping reaches the device, 2 = it cannot (add the port again), 0 = still
 * trying.
 */
public class DHProxyClient {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private Socket server;
    private DataInputStream in;
    private DataOutputStream out;
    private int status;
    private final Map<String, String> hosts = new ConcurrentHashMap<String, String>();
    private final Map<Integer, Mapping> mappings = new ConcurrentHashMap<Integer, Mapping>();

    public DHProxyClient() {
    }

    /** True when the server could be reached; whether it took the key is told by status(). */
    public synchronized boolean init(String serverIp, int serverPort, String key) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(serverIp, serverPort), CONNECT_TIMEOUT_MS);
            server = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            send(out, "CLIENT\n" + key);
            status = "OK".equals(receive(in)) ? 3 : 0;
            return true;
        } catch (IOException | IllegalArgumentException e) {
            close(socket);
            return false;
        }
    }

    public synchronized int status() {
        return server != null && !server.isClosed() ? status : 0;
    }

    public synchronized int query(String deviceId) {
        if (status() != 3) {
            return 0;
        }
        try {
            send(out, "QUERY\n" + deviceId);
            String[] reply = receive(in).split("\n", -1);
            if ("1".equals(reply[0]) && reply.length == 2) {
                hosts.put(deviceId, reply[1]);
                return 1;
            }
            hosts.remove(deviceId);
        } catch (IOException e) {
            close(server);
        }
        return 0;
    }

    /**
     * Maps a new local port to devicePort of a device that query found online, dropping the
     * mapping of prevPort if there is one. -1 when the device is not known or no port is free.
     */
    public int addPort(String deviceId, int devicePort, int prevPort) {
        if (prevPort > 0) {
            delPort(prevPort);
        }
        String host = hosts.get(deviceId);
        if (host == null) {
            return -1;
        }
        try {
            Mapping mapping = new Mapping(host, devicePort);
            int port = mapping.listener.getLocalPort();
            mappings.put(port, mapping);
            mapping.start();
            return port;
        } catch (IOException e) {
            return -1;
        }
    }

    public int portStatus(int port) {
        Mapping mapping = mappings.get(port);
        return mapping == null ? 2 : mapping.status;
    }

    public void delPort(int port) {
        Mapping mapping = mappings.remove(port);
        if (mapping != null) {
            mapping.close();
        }
    }

    public void exit() {
        for (Integer port : mappings.keySet()) {
            delPort(port);
        }
        synchronized (this) {
            if (server != null) {
                close(server);
            }
            status = 0;
        }
    }

    private static void send(DataOutputStream out, String text) throws IOException {
        byte[] b = text.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }

    private static String receive(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** A local port on 127.0.0.1 whose connections are relayed to the device. */
    private static class Mapping extends Thread {
        final String host;
        final int devicePort;
        final ServerSocket listener;
        final List<Socket> relayed = new CopyOnWriteArrayList<Socket>();
        volatile int status;

        Mapping(String host, int devicePort) throws IOException {
            this.host = host;
            this.devicePort = devicePort;
            this.listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            setDaemon(true);
        }

        @Override
        public void run() {
            Socket probe = new Socket();
            try {
                probe.connect(new InetSocketAddress(host, devicePort), CONNECT_TIMEOUT_MS);
                status = 1;
            } catch (IOException e) {
                status = 2;
                close();
                return;
            } finally {
                DHProxyClient.close(probe);
            }
            try {
                while (true) {
                    Socket local = listener.accept();
                    Socket remote = new Socket();
                    try {
                        remote.connect(new InetSocketAddress(host, devicePort), CONNECT_TIMEOUT_MS);
                    } catch (IOException e) {
                        DHProxyClient.close(local);
                        continue;
                    }
                    relayed.add(local);
                    relayed.add(remote);
                    pipe(local, remote);
                    pipe(remote, local);
                }
            } catch (IOException e) {
                // deleted
            }
        }

        private void pipe(final Socket from, final Socket to) {
            daemon(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[8192];
                    try {
                        InputStream src = from.getInputStream();
                        OutputStream dst = to.getOutputStream();
                        int n;
                        while ((n = src.read(buf)) != -1) {
                            dst.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        // one side went away
                    }
                    DHProxyClient.close(from);
                    DHProxyClient.close(to);
                    relayed.remove(from);
                    relayed.remove(to);
                }
            });
        }

        void close() {
            try {
                listener.close();
            } catch (IOException e) {
                // already closed
            }
            for (Socket s : relayed) {
                DHProxyClient.close(s);
            }
        }
    }
}
