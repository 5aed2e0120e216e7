// Stand-in for the P2P server that cameras register with and that the P2P proxy client
// (com.mm.android.dhproxy.client.DHProxyClient) asks for them.
package dhcamera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 and speaks the camera's framing (DhCamera). A device sends
 * {@code DEVICE uuid} and is online, at the address it came from, while that connection lasts.
 * A client sends {@code CLIENT key}, answered {@code OK} when the key is this server's access key
 * and {@code DENIED} otherwise, then asks {@code QUERY uuid}, answered {@code 1 host} for a device
 * online and {@code 0} otherwise.
 */
public class P2PServer {
    private final int port;
    private final String key;
    private final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    private final List<Socket> open = new CopyOnWriteArrayList<Socket>();
    private ServerSocket server;

    public P2PServer(int port, String key) {
        this.port = port;
        this.key = key;
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("P2P server :" + port + ": listening on 127.0.0.1:" + port);
        DhCamera.daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        open.add(socket);
                        DhCamera.daemon(new Runnable() {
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

    public void stop() {
        DhCamera.close(server);
        for (Socket s : open) {
            DhCamera.close(s);
        }
        open.clear();
    }

    private void serve(Socket socket) {
        String uuid = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String[] first = DhCamera.receive(in).split("\n", -1);
            if ("DEVICE".equals(first[0]) && first.length == 2) {
                uuid = first[1];
                devices.put(uuid, socket.getInetAddress().getHostAddress());
                DhCamera.send(out, "OK");
                while (true) {
                    DhCamera.receive(in);
                }
            } else if ("CLIENT".equals(first[0]) && first.length == 2) {
                if (!key.equals(first[1])) {
                    DhCamera.send(out, "DENIED");
                    return;
                }
                DhCamera.send(out, "OK");
                while (true) {
                    String[] query = DhCamera.receive(in).split("\n", -1);
                    String host = query.length == 2 ? devices.get(query[1]) : null;
                    DhCamera.send(out, host != null ? "1\n" + host : "0");
                }
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            if (uuid != null) {
                devices.remove(uuid);
            }
            DhCamera.close(socket);
            open.remove(socket);
        }
    }
}
