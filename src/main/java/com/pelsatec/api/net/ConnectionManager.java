package com.pelsatec.api.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;

import com.pelsatec.api.callback.StateCallback;
import com.pelsatec.api.entity.PelsatecUser;
import com.pelsatec.api.entity.Packet;
import com.pelsatec.api.util.PrefsStore;
import com.pelsatec.service.NetReceiver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {
	private static ConnectionManager instance = new ConnectionManager();
	private Context context;
	private RemoteConnection remoteConnection;
	private UdpClient localConnection;
	private DeviceMessageHandler handler;
	private PelsatecUser user;
	private NetReceiver netReceiver;
	private StateCallback dispatcher;

	private final int protocolVersion = 1;
	private boolean remoteEnabled = true;
	private boolean localEnabled = false;
	private int sequence = 0;
	private boolean autoConnect = true;
	private ArrayList<Packet> pendingQueue = new ArrayList<Packet>();
	private ArrayList<Packet> localQueue = new ArrayList<Packet>();
	private ArrayList<Packet> remoteQueue = new ArrayList<Packet>();
	private int highSequence = 0;

	private String localSecret = null;
	private String remoteSecret = null;
	private int tickCounter = 0;
	private int tickThreshold = 3;
	private boolean extendedMode = false;

	private ConnectionManager() {
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	private void dispatch(int id, JSONObject j) {
		if (!remoteConnection.directLink) {
			if (remoteConnection.isLoggedIn()) {
				sendRemote(id, j);
				return;
			}
		}
		sendLocal(id, j);
	}

	private JSONObject wrapCommand(JSONObject payload) {
		JSONObject root = new JSONObject();
		try {
			root.put("data", payload);
			root.put("cmd", nextCommandId(0x11));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	private void sendLocal(int reqId, JSONObject payload) {
		if (localConnection != null) {
			if (localConnection.directLink) {
				localConnection.setDirectLink(false);
				localConnection.connect();
			}
			if (localEnabled) {
				localConnection.sendViaRelay(payload);
				localQueue.add(new Packet(reqId, payload));
			}
		}
	}

	private int sendDeviceValue(int id, int roomId, int value) {
		String deviceId = Integer.toHexString(id) + "." + Integer.toHexString(roomId) + "."
				+ Integer.toHexString(value);
		return sendCommandWithId(32, "", deviceId, true);
	}

	private void sendRemote(int id, JSONObject payload) {
		if (remoteConnection != null) {
			if (remoteConnection.directLink) {
				remoteConnection.setDirectLink(false);
				remoteConnection.reset();
				remoteConnection.connect();
			}
			if (remoteEnabled) {
				remoteConnection.sendViaRelay(payload);
				remoteQueue.add(new Packet(id, true, payload));
			}
		}
	}

	private void sendStatusRequest(int scope) {
		JSONObject payload = new JSONObject();
		int id = nextCommandId(0x13);
		try {
			payload.put("cmd", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (localConnection == null || (scope == 0 && localEnabled)) {
			sendLocal(id, payload);
		} else if (scope == 2 && remoteEnabled && !remoteConnection.directLink) {
			sendRemote(id, payload);
		}
	}

	// Packs a rolling sequence number above the command code in the low byte.
	private int nextCommandId(int location) {
		sequence++;
		if (sequence >= 65535) {
			sequence = 1;
		}
		return ((sequence << 8) | location);
	}

	private int nextHighSequence(int prefix) {
		highSequence++;
		if (highSequence >= 200) {
			highSequence = 1;
		}
		return ((highSequence << 16) | prefix);
	}

	private int sendMacQuery() {
		int cmdId = 0;
		if (user.getMac() != null && user.getMac().length() >= 1) {
			JSONObject p = new JSONObject();
			cmdId = nextCommandId(0x0f);
			try {
				p.put("mac", user.getMac());
				p.put("cmd", cmdId);
				sendRemote(cmdId, p);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cmdId;
	}

	// Resends queued packets every 4 s until their retries run out, then reports the failure.
	private synchronized void tickPendingQueue() {
		for (int i = 0; i < pendingQueue.size(); i++) {
			Packet pkt = pendingQueue.get(i);
			if (pkt == null) {
				continue;
			}
			if (pkt.retries == 0) {
				if (dispatcher != null) {
					Message msg = handler.messageHandler.obtainMessage();
					msg.what = handler.CALLBACK_WHAT;
					msg.obj = dispatcher;
					msg.arg1 = pkt.requestId;
					handler.messageHandler.sendMessage(msg);
				}
				pendingQueue.remove(pkt);
				i--;
				continue;
			}
			pkt.timeout -= 1000;
			if (pkt.timeout <= 0) {
				sendPayload(pkt.payload);
				pkt.retries--;
				pkt.timeout = 4000;
			}
		}
	}

	private synchronized void tickLocalQueue() {
		for (int i = 0; i < localQueue.size(); i++) {
			Packet pkt = localQueue.get(i);
			if (pkt == null) {
				continue;
			}
			if (pkt.retries == 0) {
				if (dispatcher != null) {
					Message msg = handler.messageHandler.obtainMessage();
					msg.what = handler.CALLBACK_WHAT;
					msg.obj = dispatcher;
					msg.arg1 = pkt.requestId;
					handler.messageHandler.sendMessage(msg);
				}
				localQueue.remove(pkt);
				i--;
				continue;
			}
			pkt.timeout -= 1000;
			if (pkt.timeout <= 0) {
				localConnection.sendViaRelay(pkt.payload);
				pkt.retries--;
				pkt.timeout = 4000;
			}
		}
	}

	private synchronized void tickRemoteQueue() {
		for (int i = 0; i < remoteQueue.size(); i++) {
			Packet pkt = remoteQueue.get(i);
			if (pkt == null) {
				continue;
			}
			if (pkt.retries == 0) {
				if (dispatcher != null) {
					Message msg = handler.messageHandler.obtainMessage();
					msg.what = handler.CALLBACK_WHAT;
					msg.obj = dispatcher;
					msg.arg1 = pkt.requestId;
					handler.messageHandler.sendMessage(msg);
				}
				remoteQueue.remove(pkt);
				i--;
				continue;
			}
			pkt.timeout -= 1000;
			if (pkt.timeout <= 0) {
				if (pkt.secure) {
					remoteConnection.sendViaRelay(pkt.payload);
				} else {
					sendPayload(pkt.payload);
				}
				pkt.retries--;
				pkt.timeout = 4000;
			}
		}
	}

	private void runPeriodicTasks() {
		tickCounter++;
		if (tickCounter < tickThreshold || localConnection == null || remoteConnection == null) {
			return;
		}
		if (localConnection.isIdentified()) {
			sendCommandWithId(0xa0, "", "", false);
			sendStatusRequest(2);
		} else if (remoteConnection.isIdentified()) {
			JSONObject cmd = buildDescriptor(Integer.toString(nextHighSequence(0xa0), 16), "", "");
			if (remoteConnection.isDirectLink()) {
				remoteConnection.send(cmd);
			} else {
				cmd = wrapCommand(cmd);
				remoteConnection.send(cmd);
			}
		} else if (remoteConnection.isAutoRecover()) {
			if (localEnabled) {
				if (localConnection.directLink) {
					sendIdentify(0);
				} else if (!localConnection.isLoggedIn()) {
					sendLocalLogin();
				} else if (!localConnection.isGatewayOnline()) {
					sendSyncRequest(0);
				} else {
					sendStatusRequest(0);
				}
			}
			if (remoteEnabled) {
				if (remoteConnection.directLink) {
					if (!remoteConnection.isActive()) {
						remoteConnection.connect();
					}
				} else if (!remoteConnection.isLoggedIn() && autoConnect) {
					sendLogin();
				} else if (!remoteConnection.isGatewayOnline() && remoteConnection.isLoggedIn() && autoConnect
						&& user != null && user.getMac() != null) {
					sendSyncRequest(2);
				} else if (remoteConnection.isLoggedIn()) {
					sendStatusRequest(2);
				}
			}
		}
		tickCounter = 0;
	}

	public int sendIdentify(int flags) {
		int seq = nextHighSequence(0x01);
		JSONObject j;
		if (user.getEmail() == null) {
			j = buildDescriptor(Integer.toHexString(seq), user.getPhone(), "0");
		} else if (extendedMode) {
			j = buildDescriptor(Integer.toHexString(seq), user.getEmail() + "&&" + user.getName(),
					"10");
		} else {
			j = buildDescriptor(Integer.toHexString(seq), user.getEmail() + "&&" + user.getName(),
					"0");
		}
		int result = 0;
		if (flags == 0 || flags == 1) {
			pendingQueue.add(new Packet(seq, j));
			result = localConnection.sendDirect(j);
		} else if (remoteEnabled) {
			try {
				if (remoteConnection.directLink) {
					pendingQueue.add(new Packet(seq, j));
				} else {
					j = wrapCommand(j);
					remoteQueue.add(new Packet(j.getInt("cmd"), j));
				}
				result = remoteConnection.send(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int sendApplianceQuery(int id, int roomId) {
		String deviceId = Integer.toHexString(id) + "." + Integer.toHexString(roomId) + ".";
		return sendCommandWithId(40, "", deviceId, true);
	}

	public int sendApplianceCommand(int id, int roomId, int command) {
		String deviceId = Integer.toHexString(id) + "." + Integer.toHexString(roomId) + "."
				+ Integer.toHexString(command);
		return sendCommandWithId(38, "", deviceId, true);
	}

	public synchronized int sendCommandWithId(int command, String name, String data,
			boolean enqueue) {
		int v = 0;
		int id = nextHighSequence(command);
		JSONObject j = buildDescriptor(Integer.toHexString(id), name, data);
		if (sendPayload(j) == 0) {
			v = id;
		} else {
			v = -1;
		}
		if (enqueue) {
			pendingQueue.add(new Packet(id, j));
		}
		return v;
	}

	public int sendBindDevice(String oldMac, String hid) {
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x08);
		try {
			p.put("cmd", id);
			p.put("mac", oldMac);
			p.put("name", hid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRemote(id, p);
		return id;
	}

	public int sendSignUp(String phone, String mail, String pwd) {
		return sendAccountCreate(phone, mail, pwd, null, null, null);
	}

	public int connectAccount(String userName, String password, String mac, String phone) {
		user.setName(userName);
		user.setPassword(password);
		user.setMac(mac);
		user.setPhone(phone);
		sendLocalLogin();
		return sendLogin();
	}

	public int sendAccountCreate(String phone, String mail, String pwd, String pid, String aid,
			String uid) {
		int id = 0;
		autoConnect = true;
		if (remoteSecret == null) {
			sendPing(0);
		} else {
			String p = Utiltool.encrypt(pwd, remoteSecret);
			JSONObject j = new JSONObject();
			id = nextCommandId(0x02);
			try {
				j.put("cmd", id);
				j.put("uid", phone);
				j.put("email", mail);
				j.put("pw", p);
				j.put("name", uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendRemote(id, j);
		}
		return id;
	}

	public int reconnectDevice(String mac, boolean extended) {
		int id = 0;
		extendedMode = extended;
		user.setMac(mac);
		localConnection.setDirectLink(false);
		if (localConnection.isLoggedIn()) {
			localConnection.clearIdentified();
			sendMacRequest();
		} else {
			sendLocalLogin();
		}
		if (remoteConnection.isLoggedIn()) {
			remoteConnection.clearIdentified();
			id = sendMacQuery();
		} else {
			sendLogin();
		}
		return id;
	}

	public int sendPayload(JSONObject payload) {
		int result = -1;
		if (localConnection.isIdentified() && localEnabled) {
			result = localConnection.sendDirect(payload);
		} else if (remoteConnection.isIdentified() && remoteEnabled) {
			if (remoteConnection.isDirectLink()) {
				result = remoteConnection.send(payload);
			} else {
				payload = wrapCommand(payload);
				result = remoteConnection.send(payload);
			}
		}
		return result;
	}

	public void initialize(Context ctx) {
		PrefsStore prefs = new PrefsStore(ctx);
		String relayHost = prefs.getString("TargetIP");
		startWithHost(ctx, relayHost);
	}

	public void startWithHost(Context ctx, String relayHost) {
		if (ctx == null) {
			throw new NullPointerException("context");
		}
		context = ctx;
		if (netReceiver == null) {
			netReceiver = new NetReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			ctx.registerReceiver(netReceiver, intentFilter);
		}
		if (handler == null) {
			user = new PelsatecUser();
			handler = new DeviceMessageHandler(this, ctx);
			remoteConnection = new RemoteConnection(handler, handler, relayHost);
			localConnection = new UdpClient(handler, handler, relayHost);
			handler.bind(localConnection, remoteConnection);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					tickPendingQueue();
					tickLocalQueue();
					tickRemoteQueue();
					runPeriodicTasks();
				}
			}, 1000, 1000);
		}
	}

	// The password encryption key is derived from the key announced by the peer.
	void setLocalSecret(String key) {
		localSecret = "t" + key + "arasist";
		if (!localConnection.isLoggedIn()) {
			sendLocalLogin();
		}
	}

	public void connectTo(String host, int port) {
		localEnabled = true;
		localConnection.setAddress(host, port);
		if (localConnection.directLink) {
			sendIdentify(0);
		} else {
			sendTimeSync();
		}
	}

	public void switchServer(String host, int port, String mac, String phone) {
		user.setMac(mac);
		user.setPhone(phone);
		localEnabled = false;
		remoteEnabled = true;
		remoteConnection.setDirectLink(true);
		remoteConnection.setAddress(host, port);
		if (localConnection.isActive()) {
			localConnection.reset();
		}
		if (remoteConnection.isActive()) {
			remoteConnection.reset();
		}
		remoteConnection.connect();
	}

	public void setAutoConnect(boolean flag) {
		autoConnect = flag;
	}

	public int sendSwitchOn(int id, int roomId) {
		return sendDeviceValue(id, roomId, 0x01);
	}

	public int sendDeviceValueUnqueued(int id, int roomId, int value) {
		String deviceId = Integer.toHexString(id) + "." + Integer.toHexString(roomId) + "."
				+ Integer.toHexString(value);
		return sendCommandWithId(0x20, "", deviceId, false);
	}

	public int changePassword(String oldPwd, String newPwd) {
		String encryptedOld = Utiltool.encrypt(oldPwd, remoteSecret);
		String encryptedNew = Utiltool.encrypt(newPwd, remoteSecret);
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x17);
		try {
			p.put("cmd", id);
			p.put("opw", encryptedOld);
			p.put("pw", encryptedNew);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRemote(id, p);
		return id;
	}

	public DeviceMessageHandler getHandler() {
		return handler;
	}

	JSONObject buildDescriptor(String id, String name, String cmd) {
		JSONObject j = new JSONObject();
		try {
			j.put("type", id);
			j.put("name", name);
			j.put("CMD", cmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}

	public void sendTimeSync() {
		JSONObject j = new JSONObject();
		int id = nextCommandId(0x0d);
		try {
			j.put("cmd", id);
			j.put("ran", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (localConnection != null) {
			localConnection.setDirectLink(true);
			localConnection.sendDirect(j);
		}
	}

	public synchronized void sendPing(int scope) {
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x01);
		try {
			p.put("cmd", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (localConnection == null || (scope == 0 && localEnabled)) {
			sendLocal(id, p);
		} else if (scope == 2 && remoteEnabled && !remoteConnection.directLink) {
			sendRemote(id, p);
		}
	}

	void setRemoteSecret(String key) {
		remoteSecret = "t" + key + "arasist";
		if (!remoteConnection.isLoggedIn() && !remoteConnection.directLink) {
			sendLogin();
		}
	}

	int sendSyncRequest(int scope) {
		autoConnect = true;
		if (scope == 0) {
			return sendMacRequest();
		}
		return sendMacQuery();
	}

	public int sendCurtainStop(int id, int roomId) {
		return sendDeviceValueUnqueued(id, roomId, 0x03);
	}

	public int registerMac(String mac) {
		return reconnectDevice(mac, true);
	}

	public int sendCurtainOpen(int id, int roomId) {
		return sendDeviceValueUnqueued(id, roomId, 0x01);
	}

	public int sendUserQuery(String email) {
		autoConnect = true;
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x18);
		try {
			p.put("cmd", id);
			p.put("uid", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRemote(id, p);
		return id;
	}

	public void resumeSessions() {
		if (localConnection == null || remoteConnection == null) {
			return;
		}
		localConnection.setOption(5, 1);
		remoteConnection.setOption(5, 1);
		if (remoteEnabled) {
			if (remoteConnection.directLink) {
				remoteConnection.connect();
			} else {
				sendLogin();
			}
		}
		if (localEnabled) {
			sendLocalLogin();
		}
	}

	public void pauseSessions() {
		if (localConnection == null || remoteConnection == null) {
			return;
		}
		localConnection.setOption(5, 0);
		remoteConnection.setOption(5, 0);
	}

	void sendAck(int cmdId) {
		JSONObject p = new JSONObject();
		try {
			p.put("cmd", cmdId | 0x80);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		localConnection.sendViaRelay(p);
	}

	public int sendRunScene(int id, int roomId) {
		String deviceId = Integer.toHexString(id) + "." + Integer.toHexString(roomId);
		return sendCommandWithId(37, "", deviceId, true);
	}

	public int sendCurtainClose(int id, int roomId) {
		return sendDeviceValueUnqueued(id, roomId, 0x00);
	}

	public int requestDeviceInfo(String mac) {
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x05);
		try {
			p.put("cmd", id);
			p.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dispatch(id, p);
		return id;
	}

	public int sendSwitchOff(int id, int roomId) {
		return sendDeviceValue(id, roomId, 0x00);
	}

	public PelsatecUser getUser() {
		return user;
	}

	void removeFromPendingQueue(int id) {
		Packet pkt = null;
		if (dispatcher != null) {
			dispatcher.onClose(id & (~0x8000));
		}
		for (int i = 0; i < pendingQueue.size(); i++) {
			pkt = pendingQueue.get(i);
			if (pkt != null) {
				if ((pkt.requestId | 0x8000) == id || (pkt.requestId | 0x80) == id) {
					pendingQueue.remove(pkt);
					i--;
					break;
				}
			}
		}
	}

	public int sendSwitchOnFull(int id, int roomId) {
		return sendDeviceValue(id, roomId, 0xff);
	}

	public int sendAlarmPassword(String password) {
		return sendCommandWithId(53, password, null, true);
	}

	public int requestDeviceStatus(String mac) {
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x06);
		try {
			p.put("cmd", id);
			p.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dispatch(id, p);
		return id;
	}

	public boolean isConnected() {
		return localConnection.isIdentified() || remoteConnection.isIdentified();
	}

	// Acknowledgements carry the request id with bit 0x80 set.
	void removeFromLocalQueue(int id) {
		Packet pkt = null;
		if (dispatcher != null) {
			dispatcher.onClose(id & 0xffff7f);
		}
		for (int i = 0; i < localQueue.size(); i++) {
			pkt = localQueue.get(i);
			System.err
					.println((pkt.requestId | 0x80) + "-" + id);
			if (pkt != null) {
				if ((pkt.requestId | 0x80) == id) {
					localQueue.remove(pkt);
					i--;
					break;
				}
			}
		}
	}

	public boolean isOnline() {
		return localConnection.isLoggedIn() || remoteConnection.isLoggedIn();
	}

	void removeFromRemoteQueue(int id) {
		Packet pkt = null;
		if (dispatcher != null) {
			dispatcher.onClose(id & 0xffff7f);
		}
		for (int i = 0; i < remoteQueue.size(); i++) {
			pkt = remoteQueue.get(i);
			if (pkt != null) {
				if ((pkt.requestId | 0x80) == id) {
					remoteQueue.remove(pkt);
					i--;
					break;
				}
			}
		}
	}

	public void sendLanSearch() {
		JSONObject p = new JSONObject();
		try {
			p.put("cmd", 0x20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (localConnection != null) {
			localConnection.sendBroadcast(p);
		}
	}

	public void sendEventAck(int type) {
		JSONObject p = buildDescriptor(Integer.toHexString(0x8000 | type), "", "");
		sendPayload(p);
	}

	int sendLogin() {
		int id = 0;
		autoConnect = true;
		if (remoteConnection.directLink) {
			remoteConnection.reset();
			remoteConnection.setDirectLink(false);
		}
		if (remoteSecret == null) {
			sendPing(2);
		} else if (user.getPassword() != null && user.getName() != null) {
			String p = Utiltool.encrypt(user.getPassword(), remoteSecret);
			JSONObject j = new JSONObject();
			id = nextCommandId(0x04);
			try {
				j.put("cmd", id);
				j.put("uid", user.getName());
				j.put("pw", p);
				j.put("ver", protocolVersion);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendRemote(id, j);
		}
		return id;
	}

	public int sendListDownload(int mask) {
		String hx = Integer.toHexString(mask);
		return sendCommandWithId(2, "", hx, false);
	}

	public int sendSecurityMode(int id, int roomId) {
		String deviceId = Integer.toHexString(id) + "." + Integer.toHexString(roomId);
		return sendCommandWithId(49, null, deviceId, true);
	}

	int sendLocalLogin() {
		int id = 0;
		autoConnect = true;
		if (localSecret == null) {
			sendPing(0);
		} else if (user.getPassword() != null && user.getName() != null) {
			String p = Utiltool.encrypt(user.getPassword(), localSecret);
			JSONObject j = new JSONObject();
			id = nextCommandId(0x04);
			try {
				j.put("cmd", id);
				j.put("uid", user.getName());
				j.put("pw", p);
				j.put("ver", protocolVersion);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendLocal(id, j);
		}
		return id;
	}

	public int sendWatchRoom(int roomId) {
		String name = Integer.toHexString(roomId);
		return sendCommandWithId(33, "", name, true);
	}

	int sendMacRequest() {
		int id = 0;
		if (user.getMac() != null && user.getMac().length() >= 1) {
			JSONObject p = new JSONObject();
			id = nextCommandId(0x09);
			try {
				p.put("mac", user.getMac());
				p.put("cmd", id);
				sendLocal(id, p);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	public int sendStopAlarm(int value) {
		return sendCommandWithId(52, "", value + "", true);
	}

	public int sendEnable(int id) {
		String deviceId = Integer.toHexString(id) + ".1";
		return sendCommandWithId(36, null, deviceId, true);
	}

	void sendQueryRefresh() {
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x0e);
		try {
			p.put("cmd", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendLocal(id, p);
	}

	public int sendDisable(int id) {
		String deviceId = Integer.toHexString(id) + ".0";
		return sendCommandWithId(36, null, deviceId, true);
	}

	public void disconnect() {
		user.setMac(null);
		user.setPassword(null);
		user.setPhone(null);
		user.setName(null);
		JSONObject p = new JSONObject();
		int id = nextCommandId(0x19);
		try {
			p.put("cmd", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		localConnection.close(p);
		remoteConnection.close(p);
		if (netReceiver != null) {
			context.unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}

	public void forceTick() {
		tickCounter = tickThreshold;
		runPeriodicTasks();
		autoConnect = true;
		if (remoteEnabled && remoteConnection.isLoggedIn() && !remoteConnection.isIdentified()) {
			sendSyncRequest(2);
		}
	}

	public int sendAliasQuery() {
		return sendCommandWithId(54, "", "", true);
	}

	public int sendFullDownload() {
		return sendCommandWithId(2, "", "FFFF", false);
	}

	public int sendSecurityModeQuery() {
		return sendCommandWithId(50, "", "", true);
	}

	public int sendWatchSensors() {
		return sendCommandWithId(33, "", "EA60", true);
	}

	public int sendTimerStateQuery() {
		return sendCommandWithId(35, null, null, true);
	}
}
