package gateway;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the relay server's side (see GatewayStub): the accounts and their gateways from home.json, and the
 * "cmd" messages of TCP and UDP 18567. A reply carries cmd|0x80; "ret" 0 is success and 1 a refusal.
 */
class Relay {

    /** The key handed out by 0x01; passwords come AES-encrypted under "t" + KEY + "arasist". */
    static final String KEY = "k7Qz2LmX9pR4sT1v";

    static class Account {
        String user, password;
        final List<String> gateways = new ArrayList<String>();
    }

    private final GatewayStub stub;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, JSONObject> gateways = new LinkedHashMap<String, JSONObject>();
    private int seq;

    Relay(GatewayStub stub, JSONObject data) throws JSONException {
        this.stub = stub;
        JSONArray a = data.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            Account acc = new Account();
            acc.user = a.getJSONObject(i).getString("user");
            acc.password = a.getJSONObject(i).getString("password");
            JSONArray g = a.getJSONObject(i).getJSONArray("gateways");
            for (int j = 0; j < g.length(); j++) {
                acc.gateways.add(g.getString(j));
            }
            accounts.put(acc.user, acc);
        }
        a = data.getJSONArray("gateways");
        for (int i = 0; i < a.length(); i++) {
            gateways.put(a.getJSONObject(i).getString("mac"), a.getJSONObject(i));
        }
    }

    int nextCommand(int code) {
        seq = seq % 65534 + 1;
        return (seq << 8) | code;
    }

    /** The gateways on the phone's LAN answer the search and are handed out by 0x0C and 0x09. */
    List<JSONObject> lanGateways() {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : gateways.values()) {
            if (g.optBoolean("lan")) {
                l.add(g);
            }
        }
        return l;
    }

    private static String decrypt(String hex) {
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(("t" + KEY + "arasist").getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private JSONArray gatewaysOf(Account acc) throws JSONException {
        JSONArray dev = new JSONArray();
        for (String mac : acc.gateways) {
            dev.put(new JSONObject().put("mac", mac).put("name", gateways.get(mac).getString("name")));
        }
        return dev;
    }

    /** Answers one "cmd" message from a relay link (TCP or UDP). */
    void handle(GatewayStub.Link link, JSONObject m) throws JSONException {
        int cmd = m.getInt("cmd");
        int code = cmd & 0x7F;
        if ((cmd & 0x80) != 0) {
            return;
        }
        JSONObject r = new JSONObject().put("cmd", cmd | 0x80).put("ret", 0);
        Account acc = link.account;
        String mac = m.optString("mac");
        boolean needsLogin = code == 0x0F || code == 0x09 || code == 0x11 || code == 0x13 || code == 0x17
                || code == 0x06 || code == 0x08;
        if (needsLogin && acc == null) {
            link.write(r.put("ret", 3));
            return;
        }
        JSONObject lan = null;
        switch (code) {
            case 0x01:
                r.remove("ret");
                r.put("key", KEY);
                break;
            case 0x04: {
                Account a = accounts.get(m.optString("uid"));
                if (a != null && a.password.equals(decrypt(m.optString("pw")))) {
                    link.account = a;
                    r.put("dev", gatewaysOf(a).toString());
                } else {
                    r.put("ret", 1);
                }
                break;
            }
            case 0x0F:
            case 0x09:
                if (acc.gateways.contains(mac)) {
                    link.mac = mac;
                    link.bound = true;
                    if (gateways.get(mac).optBoolean("lan") && stub.online) {
                        lan = new JSONObject().put("ip", GatewayStub.HOST).put("port", stub.port);
                    }
                } else {
                    r.put("ret", 1);
                }
                if (lan != null && code == 0x09) {
                    r.put("ret", 4).put("ip", GatewayStub.HOST).put("port", stub.port);
                    lan = null;
                }
                break;
            case 0x0E:
                break;
            case 0x13:
                // a bound phone that polls is not identified; once the gateway is there again it has to bind anew
                if (link.bound && stub.online && !link.identified) {
                    link.bound = false;
                    r.put("ret", 9);
                }
                break;
            case 0x11:
                if (link.bound && stub.online) {
                    Object data = m.get("data");
                    stub.toGateway(link, data instanceof JSONObject ? (JSONObject) data : new JSONObject(data.toString()));
                }
                break;
            case 0x05:
                if (gateways.containsKey(mac)) {
                    r.put("mac", mac).put("name", gateways.get(mac).getString("name"));
                    if (acc != null && !acc.gateways.contains(mac)) {
                        acc.gateways.add(mac);
                    }
                } else {
                    r.put("ret", 1);
                }
                break;
            case 0x06:
                if (!acc.gateways.remove(mac)) {
                    r.put("ret", 1);
                }
                break;
            case 0x08:
                if (acc.gateways.contains(mac)) {
                    gateways.get(mac).put("name", m.optString("name"));
                } else {
                    r.put("ret", 1);
                }
                r.put("mac", mac).put("name", gateways.containsKey(mac) ? gateways.get(mac).getString("name") : "");
                break;
            case 0x02: {
                String pw = decrypt(m.optString("pw"));
                String uid = m.optString("uid");
                if (uid.isEmpty() || pw == null || accounts.containsKey(uid)) {
                    r.put("ret", 1);
                } else {
                    Account a = new Account();
                    a.user = uid;
                    a.password = pw;
                    accounts.put(uid, a);
                }
                break;
            }
            case 0x17:
                if (acc.password.equals(decrypt(m.optString("opw"))) && decrypt(m.optString("pw")) != null) {
                    acc.password = decrypt(m.optString("pw"));
                } else {
                    r.put("ret", 1);
                }
                break;
            case 0x18:
                if (!accounts.containsKey(m.optString("uid"))) {
                    r.put("ret", 1);
                }
                break;
            case 0x19:
                link.account = null;
                link.bound = false;
                return;
            default:
                return;
        }
        link.write(r);
        if (lan != null) {
            // the gateway is on the phone's LAN: tell the phone where (push 0x0C)
            link.write(lan.put("cmd", nextCommand(0x0C)));
        }
    }
}
