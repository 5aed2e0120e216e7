package gateway;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the gateway device's own side (see GatewayStub): the home read from home.json with its live state,
 * and the answers to the descriptors {"type","name","CMD"} the app's SDK sends to a gateway. A request is
 * answered with type|0x8000; events carry a type of their own, which the app acknowledges. Numbers inside
 * name/CMD are hex as on the wire, except the decimal codes of 0x01, 0x33, 0x34 and 0x35.
 */
class Home {

    /** The list events in the order of the digest's characters; bit i of a 0x02 mask asks for list i. */
    static final int[] LISTS = {0x0D, 0x0C, 0x05, 0x09, 0x06, 0x08, 0x0A, 0x0B, 0x0E, 0x12};

    static class Device {
        int id, room, value, level = 100;
        String name;
        int type() {
            return id & 0xFF;
        }
        boolean sensor() {
            return type() == 0x55 || type() == 0x61 || type() == 0x63;
        }
        /** The node its 0x20 notices name: 0xEA60 for the sensors, otherwise the room. */
        int node() {
            return sensor() ? 0xEA60 : room;
        }
    }

    static class Appliance {
        int id, room, status;
        long onSince;
        String name;
    }

    private final GatewayStub stub;
    private final JSONObject data;
    final List<Device> devices = new ArrayList<Device>();
    final List<Appliance> appliances = new ArrayList<Appliance>();
    private final Map<Integer, Integer> timers = new LinkedHashMap<Integer, Integer>();
    private String mode;
    private int alarmType;
    private int seq;

    Home(GatewayStub stub, JSONObject data) throws JSONException {
        this.stub = stub;
        this.data = data;
        JSONArray a = data.getJSONArray("devices");
        for (int i = 0; i < a.length(); i++) {
            Device d = new Device();
            d.id = hex(a.getJSONObject(i), "id");
            d.room = hex(a.getJSONObject(i), "room");
            d.value = hex(a.getJSONObject(i), "value");
            d.level = d.value > 0 && d.value < 100 ? d.value : 100;
            d.name = a.getJSONObject(i).getString("name");
            devices.add(d);
        }
        a = data.getJSONArray("appliances");
        for (int i = 0; i < a.length(); i++) {
            Appliance p = new Appliance();
            p.id = hex(a.getJSONObject(i), "id");
            p.room = hex(a.getJSONObject(i), "room");
            p.status = hex(a.getJSONObject(i), "status");
            p.name = a.getJSONObject(i).getString("name");
            p.onSince = System.currentTimeMillis();
            appliances.add(p);
        }
        a = data.getJSONArray("timers");
        for (int i = 0; i < a.length(); i++) {
            timers.put(hex(a.getJSONObject(i), "id"), hex(a.getJSONObject(i), "flag"));
        }
        mode = data.getString("securityMode");
    }

    static int hex(JSONObject o, String key) {
        return Integer.parseInt(o.optString(key, "0"), 16);
    }

    static String toHex(int v) {
        return Integer.toHexString(v);
    }

    static JSONObject descriptor(int type, String name, String cmd) {
        JSONObject d = new JSONObject();
        try {
            d.put("type", toHex(type));
            d.put("name", name);
            d.put("CMD", cmd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return d;
    }

    /** An event of the gateway's own, with a fresh sequence above the event number. */
    JSONObject event(int number, Object name, String cmd) {
        seq = seq % 199 + 1;
        JSONObject e = descriptor((seq << 16) | number, "", cmd);
        try {
            e.put("name", name);
        } catch (JSONException x) {
            throw new IllegalStateException(x);
        }
        return e;
    }

    /** Answers one descriptor that arrived on a link. */
    void handle(GatewayStub.Link link, JSONObject d) throws JSONException {
        int type = Integer.parseInt(d.getString("type"), 16);
        if ((type & 0x8000) != 0) {
            return;
        }
        int number = type & 0x7FFF;
        String cmd = d.optString("CMD");
        if (number != 0x01 && !link.identified) {
            return;
        }
        JSONObject reply = descriptor(type | 0x8000, "", "");
        List<JSONObject> after = new ArrayList<JSONObject>();
        switch (number) {
            case 0x01:
                link.identified = true;
                link.phone = d.optString("name", null);
                reply.put("CMD", "1");
                break;
            case 0xA0:
                reply.put("name", digest());
                break;
            case 0x02: {
                int mask = cmd.isEmpty() ? 0xFFFF : Integer.parseInt(cmd, 16);
                after.add(event(0x03, "", ""));
                for (int i = 0; i < LISTS.length; i++) {
                    if ((mask & (1 << i)) != 0) {
                        after.add(event(LISTS[i], list(LISTS[i], true), ""));
                    }
                }
                after.add(event(0x04, "", ""));
                break;
            }
            case 0x20: {
                int[] f = fields(cmd);
                Device dev = set(f[0], f[2]);
                if (dev != null) {
                    reply.put("CMD", notice(dev.node(), dev));
                    notifyWatchers(dev, link);
                }
                break;
            }
            case 0x21:
                stub.watch(link, cmd);
                after.addAll(watched(cmd));
                break;
            case 0x23:
                reply.put("CMD", timerStates(null));
                break;
            case 0x24: {
                int[] f = fields(cmd);
                if (timers.containsKey(f[0])) {
                    timers.put(f[0], f[1]);
                    stub.broadcast(event(0x23, "", timerStates(f[0])), null);
                }
                break;
            }
            case 0x25:
                runScene(fields(cmd)[0]);
                break;
            case 0x26: {
                int[] f = fields(cmd);
                Appliance p = appliance(f[0]);
                if (p != null) {
                    press(p, f[2]);
                    stub.broadcast(event(0x27, "", status(p)), null);
                }
                break;
            }
            case 0x28: {
                Appliance p = appliance(fields(cmd)[0]);
                if (p != null) {
                    after.add(event(0x27, "", status(p)));
                }
                break;
            }
            case 0x31: {
                int[] f = fields(cmd);
                JSONObject chosen = securityMode(f[0], f[1]);
                if (chosen != null) {
                    mode = toHex(f[0]) + "." + toHex(f[1]);
                    if (f[0] == 1) {
                        alarmType = 0;
                    }
                    stub.broadcast(event(0x31, chosen.getString("name"), mode), link);
                }
                reply.put("CMD", mode);
                break;
            }
            case 0x32:
                reply.put("CMD", mode);
                break;
            case 0x34:
                reply.put("CMD", "" + alarmType);
                stub.broadcast(event(0x34, "", "" + alarmType), link);
                alarmType = 0;
                break;
            case 0x35:
                reply.put("CMD", data.getString("alarmPassword").equals(d.optString("name")) ? "1" : "0");
                break;
            case 0x36:
                reply.put("name", data.getString("alias"));
                break;
            default:
                break;
        }
        link.event(reply);
        for (JSONObject e : after) {
            link.event(e);
        }
    }

    /** Raises an alarm: event 0x33 with the decimal alarm type in CMD and the text in name. */
    void alarm(int type, String text) {
        alarmType = type;
        stub.broadcast(event(0x33, text, "" + type), null);
    }

    /** The alarm ends at the gateway: event 0x34 with the alarm type, as a phone's stop tells the others. */
    void stopAlarm() {
        stub.broadcast(event(0x34, "", "" + alarmType), null);
        alarmType = 0;
    }

    /** A device changes by itself, e.g. a sensor reading (for 85/97 the value is state << 16 | reading). */
    void sensor(int id, int value) {
        Device d = device(id);
        if (d != null) {
            d.value = value;
            notifyWatchers(d, null);
        }
    }

    private static int[] fields(String cmd) {
        String[] s = cmd.split("\\.");
        int[] f = new int[3];
        for (int i = 0; i < s.length && i < 3; i++) {
            f[i] = s[i].isEmpty() ? 0 : Integer.parseInt(s[i], 16);
        }
        return f;
    }

    Device device(int id) {
        for (Device d : devices) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    Appliance appliance(int id) {
        for (Appliance p : appliances) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private JSONObject securityMode(int id, int room) throws JSONException {
        JSONArray a = data.getJSONArray("securityModes");
        for (int i = 0; i < a.length(); i++) {
            if (hex(a.getJSONObject(i), "id") == id && hex(a.getJSONObject(i), "room") == room) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** A device command: lights and switches go on or off, dimmers take a level (ff = the last one), curtains open (1), close (0) or stop (3). */
    private Device set(int id, int v) {
        Device d = device(id);
        if (d == null || d.sensor()) {
            return null;
        }
        int t = d.type();
        if (t == 21 || t == 22) {
            if (v == 0xFF) {
                d.value = d.level;
            } else {
                d.value = Math.min(v, 100);
                if (d.value > 0) {
                    d.level = d.value;
                }
            }
        } else if (t == 33 || t == 34) {
            // bit 4: last run was opening; low bits 3: stopped
            d.value = v == 1 ? 0x11 : v == 0 ? 0x00 : v == 3 ? (d.value & 0x10) | 0x03 : d.value;
        } else {
            d.value = v == 0 ? 0 : 1;
        }
        return d;
    }

    private void runScene(int id) throws JSONException {
        JSONArray a = data.getJSONArray("scenes");
        for (int i = 0; i < a.length(); i++) {
            if (hex(a.getJSONObject(i), "id") == id) {
                JSONArray actions = a.getJSONObject(i).getJSONArray("actions");
                for (int j = 0; j < actions.length(); j++) {
                    int[] f = fields(actions.getString(j));
                    Device d = set(f[0], f[1]);
                    if (d != null) {
                        notifyWatchers(d, null);
                    }
                }
            }
        }
    }

    /**
     * An appliance key. Codes as the panels send them: air conditioner 0 power, 1/2 warmer/cooler, 3-6 modes;
     * fan, purifier and hood 0 on, 1 off; fan 2-6 mode, 7-10 swing, 11-21 speed; purifier 2-4 mode, 5-9 level,
     * 10/11 extra on/off; hood 3/4 light on/off, 6-8 level. Remote-only appliances keep the last key.
     */
    private void press(Appliance p, int code) {
        int kind = p.id & 0xFF;
        int s = p.status;
        boolean on = (s >> 15) == 1;
        if (kind == 0) {
            if (code == 0) {
                s ^= 0x8000;
            } else if (on && (code == 1 || code == 2)) {
                int t = Math.max(16, Math.min(30, (s & 0xFF) + (code == 1 ? 1 : -1)));
                s = (s & ~0xFF) | t;
            } else if (on && code >= 3 && code <= 6) {
                int m = code == 6 ? 0 : code - 2;
                s = (s & ~0x3000) | (m << 12);
            }
        } else if (kind >= 8 && kind <= 10) {
            if (code == 0 && !on) {
                s |= 0x8000;
                p.onSince = System.currentTimeMillis();
            } else if (code == 1) {
                s &= ~0x8000;
            } else if (on && kind == 8) {
                if (code >= 2 && code <= 6) {
                    s = (s & ~0x7000) | ((code - 2) << 12);
                } else if (code >= 7 && code <= 10) {
                    s = (s & ~0x0F00) | (((code - 6) % 4) << 8);
                } else if (code >= 11 && code <= 21) {
                    s = (s & ~0xFF) | (code - 11);
                }
            } else if (on && kind == 9) {
                if (code >= 2 && code <= 4) {
                    s = (s & ~0x7000) | ((code - 2) << 12);
                } else if (code >= 5 && code <= 9) {
                    s = (s & ~0x0F00) | ((code - 5) << 8);
                } else if (code == 10 || code == 11) {
                    s = (s & ~0xFF) | (code == 10 ? 1 : 0);
                }
            } else if (on && kind == 10) {
                if (code == 3 || code == 4) {
                    s = code == 3 ? s | 0x2000 : s & ~0x2000;
                } else if (code >= 6 && code <= 8) {
                    s = (s & ~0xFF) | (code - 6);
                }
            }
        } else {
            s = code;
        }
        p.status = s;
    }

    /** 0x27 "id.room.status"; a running hood reports its minutes on (up to 15) in bits 8-11. */
    private String status(Appliance p) {
        int s = p.status;
        if ((p.id & 0xFF) == 10) {
            long minutes = (s >> 15) == 1 ? (System.currentTimeMillis() - p.onSince) / 60000 : 0;
            s = (s & ~0x0F00) | ((int) Math.min(15, minutes) << 8);
        }
        return toHex(p.id) + "." + toHex(p.room) + "." + toHex(s);
    }

    private String timerStates(Integer only) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Integer, Integer> t : timers.entrySet()) {
            if (only == null || only.equals(t.getKey())) {
                b.append(b.length() > 0 ? "." : "").append(toHex(t.getKey())).append(".").append(toHex(t.getValue()));
            }
        }
        return b.toString();
    }

    /** 0x20 "node.dev.val…": node 0xEA60 for the sensors, otherwise the room. */
    private static String notice(int node, Device... ds) {
        StringBuilder b = new StringBuilder(toHex(node));
        for (Device d : ds) {
            b.append(".").append(toHex(d.id)).append(".").append(toHex(d.value));
        }
        return b.toString();
    }

    /** Whether a link's watch (0x21: a room, EA60 = sensors, FDE8.ids = favourites) covers a device. */
    private static boolean watches(String watch, Device d) {
        String[] w = watch.split("\\.");
        if (w[0].equalsIgnoreCase("ea60")) {
            return d.sensor();
        }
        if (w[0].equalsIgnoreCase("fde8")) {
            for (int i = 1; i < w.length; i++) {
                if (!w[i].isEmpty() && Integer.parseInt(w[i], 16) == d.id) {
                    return true;
                }
            }
            return false;
        }
        return !d.sensor() && !w[0].isEmpty() && Integer.parseInt(w[0], 16) == d.room;
    }

    private void notifyWatchers(Device d, GatewayStub.Link except) {
        for (GatewayStub.Link l : stub.clients()) {
            if (l != except && watches(stub.watchOf(l), d)) {
                l.event(event(0x20, "", notice(d.node(), d)));
            }
        }
    }

    /** The states a fresh watch reports: one 0x20 per node. */
    private List<JSONObject> watched(String watch) {
        Map<Integer, List<Device>> nodes = new LinkedHashMap<Integer, List<Device>>();
        for (Device d : devices) {
            if (watches(watch, d)) {
                if (!nodes.containsKey(d.node())) {
                    nodes.put(d.node(), new ArrayList<Device>());
                }
                nodes.get(d.node()).add(d);
            }
        }
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (Map.Entry<Integer, List<Device>> n : nodes.entrySet()) {
            events.add(event(0x20, "", notice(n.getKey(), n.getValue().toArray(new Device[0]))));
        }
        return events;
    }

    /** One character per list in LISTS, computed from the list without live states. */
    String digest() throws JSONException {
        StringBuilder b = new StringBuilder();
        for (int n : LISTS) {
            b.append(Character.forDigit(Math.floorMod(list(n, false).toString().hashCode(), 36), 36));
        }
        return b.toString();
    }

    private static void entry(JSONArray a, String cmd, String name) throws JSONException {
        a.put(new JSONObject().put("CMD", cmd).put("name", name));
    }

    /** A list event's array of {"CMD","name"} in the form the app's DataImporter reads. */
    JSONArray list(int number, boolean live) throws JSONException {
        JSONArray a = new JSONArray();
        switch (number) {
            case 0x0D:
                for (JSONObject o : objects("floors")) {
                    entry(a, "0." + o.getString("id"), o.getString("name"));
                }
                break;
            case 0x0C:
                for (JSONObject o : objects("rooms")) {
                    entry(a, o.getString("id"), o.getString("name"));
                }
                break;
            case 0x05:
            case 0x09:
                for (Device d : devices) {
                    if (d.sensor() == (number == 0x09)) {
                        int state = !live ? 0 : d.type() == 0x63 ? 0 : d.sensor() ? d.value >>> 16 : d.value;
                        entry(a, toHex(d.id) + "." + toHex(d.room) + "." + toHex(state), d.name);
                    }
                }
                break;
            case 0x06:
            case 0x0A:
                for (JSONObject o : objects(number == 0x06 ? "scenes" : "securityModes")) {
                    entry(a, o.getString("id") + "." + o.getString("room") + "." + o.getString("img"), o.getString("name"));
                }
                break;
            case 0x08:
                for (Appliance p : appliances) {
                    entry(a, toHex(p.id) + "." + toHex(p.room), p.name);
                }
                break;
            case 0x0B:
                for (JSONObject o : objects("timers")) {
                    int id = hex(o, "id");
                    entry(a, live ? toHex(id) + "." + toHex(timers.get(id)) : toHex(id), o.getString("name"));
                }
                break;
            case 0x0E:
                for (JSONObject o : objects("clients")) {
                    entry(a, o.getString("id") + "." + o.getString("type") + "." + o.getString("state"), o.getString("name"));
                }
                break;
            case 0x12: {
                // low nibble of CMD: 1 name, 2 merchant, 3 channel, 4 P2P, 5 address, 6 port, 7 user, 8 password,
                // 9 P2P key, 10 uuid (ends the camera); 15 alone is a cloud camera (merchant 2)
                String[] keys = {null, "name", "merchant", "channel", "p2p", "ip", "port", "user", "password", "key", "uuid"};
                List<JSONObject> cams = objects("cameras");
                for (int i = 0; i < cams.size(); i++) {
                    JSONObject c = cams.get(i);
                    if ("2".equals(c.getString("merchant"))) {
                        entry(a, toHex(((i + 1) << 4) | 15), c.getString("name"));
                        continue;
                    }
                    for (int k = 1; k < keys.length; k++) {
                        entry(a, toHex(((i + 1) << 4) | k), c.optString(keys[k]));
                    }
                }
                break;
            }
            default:
                break;
        }
        return a;
    }

    private List<JSONObject> objects(String key) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = data.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }
}
