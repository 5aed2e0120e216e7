package gateway;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the smart-home gateway and for the relay server that links phones to it, the two machines the
 * app's SDK (com.pelsatec.api) talks to. Everything listens on 127.0.0.1 only:
 * <ul>
 * <li>relay: TCP and UDP 18567, "cmd" messages (Relay);</li>
 * <li>gateway: UDP and TCP on one port P of the caller's choice, descriptors (Home); UDP P also answers the time
 * sync 0x0D, and UDP 16899 the LAN search {"cmd":32} (the answer comes from P).</li>
 * </ul>
 * Messages are JSON in GBK, each ended by "&]". Descriptors that reach the relay in a 0x11 go to the gateway,
 * and the gateway's answers and events go back wrapped in a 0x11. The home (accounts, gateways, floors, rooms,
 * devices, appliances, scenes, security modes, timers, phones, cameras, alarm password, push alias) is read from
 * home.json beside this file; ids and values there are hex strings as on the wire.
 * <p>
 * Run: {@code java -cp target/classes:<android-all jar> gateway.GatewayStub [home.json] [port]}; console lines:
 * {@code alarm <type> <text>}, {@code sensor <id> <value>} (hex), {@code offline}, {@code online}, {@code quit}.
 * Tests call start/stop, raiseAlarm, stopAlarm, changeSensor, setOnline and state.
 */
public class GatewayStub {

    static final String HOST = "127.0.0.1";
    static final int RELAY_PORT = 18567;
    static final int SEARCH_PORT = 16899;
    static final String CHARSET = "GBK";
    static final String HOME = "stubs/gateway/home.json";

    static final int RELAY_TCP = 0, RELAY_UDP = 1, LAN_TCP = 2, LAN_UDP = 3;
    static final String[] KINDS = {"relay", "relay-udp", "lan-tcp", "lan-udp"};

    private static GatewayStub running;
    static boolean verbose;

    /** One phone connection: a relay session and/or a gateway session. */
    final class Link {
        final int kind;
        final Socket socket;
        final SocketAddress address;
        Relay.Account account;
        String mac;
        boolean bound;
        boolean identified;
        String phone;

        Link(int kind, Socket socket, SocketAddress address) {
            this.kind = kind;
            this.socket = socket;
            this.address = address;
        }

        /** Sends a message as it is. */
        synchronized void write(JSONObject m) {
            try {
                byte[] b = (m.toString() + "&]").getBytes(CHARSET);
                if (verbose) {
                    System.out.println("-> " + KINDS[kind] + " " + m);
                }
                if (socket != null) {
                    OutputStream out = socket.getOutputStream();
                    out.write(b);
                    out.flush();
                } else {
                    (kind == RELAY_UDP ? relayUdp : lanUdp).send(new DatagramPacket(b, b.length, address));
                }
            } catch (Exception e) {
                if (verbose) {
                    System.out.println("send failed: " + e);
                }
            }
        }

        /** Sends a gateway descriptor: through the relay it goes inside a 0x11. */
        void event(JSONObject d) {
            if (kind == RELAY_TCP) {
                try {
                    write(new JSONObject().put("cmd", relay.nextCommand(0x11)).put("data", d.toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            } else {
                write(d);
            }
        }
    }

    final int port;
    boolean online = true;
    final Home home;
    final Relay relay;
    private final List<Link> links = new ArrayList<Link>();
    private final Map<String, Link> routes = new HashMap<String, Link>();
    private final Map<String, String> watches = new HashMap<String, String>();
    private final Map<String, Link> udpLinks = new HashMap<String, Link>();
    private final List<AutoCloseable> sockets = new ArrayList<AutoCloseable>();
    private DatagramSocket relayUdp;
    private DatagramSocket lanUdp;

    private GatewayStub(String homeFile, int gatewayPort) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(homeFile)), "UTF-8"));
        home = new Home(this, data);
        relay = new Relay(this, data);
        try {
            InetAddress lo = InetAddress.getByName(HOST);
            ServerSocket lanTcp = server(lo, gatewayPort);
            // a free TCP port may be taken on UDP: then try another
            for (int i = 0; lanUdp == null; i++) {
                try {
                    lanUdp = udp(lo, lanTcp.getLocalPort());
                } catch (IOException e) {
                    if (gatewayPort != 0 || i == 9) {
                        throw e;
                    }
                    lanTcp.close();
                    lanTcp = server(lo, 0);
                }
            }
            port = lanTcp.getLocalPort();
            relayUdp = udp(lo, RELAY_PORT);
            DatagramSocket search = udp(lo, SEARCH_PORT);
            ServerSocket relayTcp = server(lo, RELAY_PORT);
            accept(relayTcp, RELAY_TCP);
            accept(lanTcp, LAN_TCP);
            receive(relayUdp, RELAY_UDP);
            receive(lanUdp, LAN_UDP);
            receive(search, -1);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    private synchronized void close() {
        for (AutoCloseable s : sockets) {
            try {
                s.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private ServerSocket server(InetAddress lo, int p) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(lo, p));
        sockets.add(s);
        return s;
    }

    private DatagramSocket udp(InetAddress lo, int p) throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(lo, p));
        sockets.add(s);
        return s;
    }

    private void accept(final ServerSocket server, final int kind) {
        thread(new Runnable() {
            public void run() {
                while (true) {
                    final Socket s;
                    try {
                        s = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    final Link link = new Link(kind, s, s.getRemoteSocketAddress());
                    synchronized (GatewayStub.this) {
                        links.add(link);
                        sockets.add(s);
                    }
                    thread(new Runnable() {
                        public void run() {
                            read(link);
                        }
                    });
                }
            }
        });
    }

    /** Reads "&]"-ended messages from a TCP link until it closes. */
    private void read(Link link) {
        try {
            InputStream in = new BufferedInputStream(link.socket.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            int last = -1;
            while ((b = in.read()) != -1) {
                if (last == '&' && b == ']') {
                    byte[] bytes = line.toByteArray();
                    message(link, new String(bytes, 0, bytes.length - 1, CHARSET));
                    line.reset();
                    last = -1;
                } else {
                    line.write(b);
                    last = b;
                }
            }
        } catch (IOException e) {
            // closed
        }
        synchronized (this) {
            links.remove(link);
            if (routes.get(key(link)) == link) {
                routes.remove(key(link));
            }
        }
    }

    private void receive(final DatagramSocket socket, final int kind) {
        thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[8192];
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(p);
                        String text = new String(p.getData(), 0, p.getLength(), CHARSET);
                        text = text.endsWith("&]") ? text.substring(0, text.length() - 2) : text;
                        if (kind < 0) {
                            search(p.getSocketAddress(), text);
                            continue;
                        }
                        Link link;
                        synchronized (GatewayStub.this) {
                            link = udpLinks.get(kind + "|" + p.getSocketAddress());
                            if (link == null) {
                                link = new Link(kind, null, p.getSocketAddress());
                                udpLinks.put(kind + "|" + p.getSocketAddress(), link);
                                links.add(link);
                            }
                        }
                        message(link, text);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "gateway-stub");
        t.setDaemon(true);
        t.start();
    }

    private synchronized void message(Link link, String text) {
        if (verbose) {
            System.out.println("<- " + KINDS[link.kind] + " " + text);
        }
        try {
            JSONObject m = new JSONObject(text);
            if (link.kind == RELAY_TCP || link.kind == RELAY_UDP) {
                relay.handle(link, m);
            } else if (!online) {
                return;
            } else if (m.has("cmd")) {
                // the time sync 0x0D is answered on the LAN port with a plain reply
                if (link.kind == LAN_UDP && (m.getInt("cmd") & 0xFF) == 0x0D) {
                    link.write(new JSONObject().put("cmd", m.getInt("cmd") | 0x80));
                }
            } else {
                toGateway(link, m);
            }
        } catch (Exception e) {
            if (verbose) {
                System.out.println("dropped: " + e);
            }
        }
    }

    /** A descriptor for the gateway, from the LAN or relayed. */
    synchronized void toGateway(Link link, JSONObject d) throws org.json.JSONException {
        home.handle(link, d);
        if (link.identified) {
            routes.put(key(link), link);
        }
    }

    private synchronized void search(SocketAddress from, String text) {
        try {
            if (!online || new JSONObject(text).getInt("cmd") != 32) {
                return;
            }
            for (JSONObject g : relay.lanGateways()) {
                byte[] b = (new JSONObject().put("cmd", 32 | 0x80).put("mac", g.getString("mac"))
                        .put("name", g.getString("name")).put("ip", HOST).put("port", port) + "&]").getBytes(CHARSET);
                lanUdp.send(new DatagramPacket(b, b.length, from));
            }
        } catch (Exception e) {
            // not a search, or the phone is gone
        }
    }

    /** A phone is its identify name; a link without one stands for itself. */
    private static String key(Link l) {
        return l.phone != null ? "phone:" + l.phone : "link:" + System.identityHashCode(l);
    }

    /** What a phone watches (0x21): a room, EA60 for the sensors, FDE8.ids for favourites, 0 for nothing. */
    synchronized String watchOf(Link l) {
        String w = watches.get(key(l));
        return w != null ? w : "0";
    }

    synchronized void watch(Link l, String node) {
        watches.put(key(l), node);
    }

    /** The identified phones, each by the link it last used. */
    synchronized List<Link> clients() {
        Map<String, Link> byPhone = new LinkedHashMap<String, Link>();
        for (Link l : links) {
            if (l.identified && (routes.get(key(l)) == l || !byPhone.containsKey(key(l)))) {
                byPhone.put(key(l), l);
            }
        }
        return new ArrayList<Link>(byPhone.values());
    }

    /** Sends an event to every identified phone but the one of {@code except}. */
    synchronized void broadcast(JSONObject event, Link except) {
        for (Link l : clients()) {
            if (except == null || !key(l).equals(key(except))) {
                l.event(event);
            }
        }
    }

    /** Starts the stand-in with the home of {@code homeFile}; {@code gatewayPort} 0 picks a free port. Returns the gateway port. */
    public static synchronized int start(String homeFile, int gatewayPort) throws Exception {
        stop();
        running = new GatewayStub(homeFile, gatewayPort);
        return running.port;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** Raises an alarm (event 0x33) with an alarm type (1-10) and its text. */
    public static void raiseAlarm(int type, String text) {
        synchronized (running) {
            running.home.alarm(type, text);
        }
    }

    /** Ends the alarm at the gateway itself, as its keypad does: event 0x34 to every phone. */
    public static void stopAlarm() {
        synchronized (running) {
            running.home.stopAlarm();
        }
    }

    /** A device changes by itself, e.g. a sensor reading (types 85/97: state << 16 | reading); the phones that watch it hear of it. */
    public static void changeSensor(int id, int value) {
        synchronized (running) {
            running.home.sensor(id, value);
        }
    }

    /** Takes the gateway off the network (nothing answered, sessions dropped) or puts it back. */
    public static void setOnline(boolean on) {
        synchronized (running) {
            running.online = on;
            if (!on) {
                for (Link l : running.links) {
                    l.identified = false;
                }
            }
        }
    }

    /** The live value of a device, or the status word of an appliance (a remote's last key), so a test sees a command's effect. */
    public static int state(int id) {
        synchronized (running) {
            Home.Device d = running.home.device(id);
            if (d != null) {
                return d.value;
            }
            Home.Appliance p = running.home.appliance(id);
            if (p != null) {
                return p.status;
            }
            throw new IllegalArgumentException("no device or appliance " + Integer.toHexString(id));
        }
    }

    /** The kinds of the links the gateway counts as identified ("relay", "lan-udp", "lan-tcp"). */
    public static List<String> identified() {
        List<String> kinds = new ArrayList<String>();
        synchronized (running) {
            for (Link l : running.links) {
                if (l.identified) {
                    kinds.add(KINDS[l.kind]);
                }
            }
        }
        return kinds;
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        int port = start(args.length > 0 ? args[0] : HOME, args.length > 1 ? Integer.parseInt(args[1]) : 16888);
        System.out.println("relay on " + HOST + ":" + RELAY_PORT + " (TCP, UDP), gateway on " + HOST + ":" + port
                + " (TCP, UDP), search on UDP " + SEARCH_PORT);
        System.out.println("commands: alarm <type> <text> | sensor <id> <value> | offline | online | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("alarm") && w.length == 3) {
                raiseAlarm(Integer.parseInt(w[1]), w[2]);
            } else if (w[0].equals("sensor") && w.length == 3) {
                changeSensor(Integer.parseInt(w[1], 16), Integer.parseInt(w[2], 16));
            } else if (w[0].equals("offline") || w[0].equals("online")) {
                setOnline(w[0].equals("online"));
            } else if (w[0].equals("quit")) {
                break;
            } else if (!w[0].isEmpty()) {
                System.out.println("?");
            }
        }
        stop();
    }
}
