/*
 * Decodes JSON messages from the device links, routes them to registered callbacks, and sends
 * acknowledgements, logins, pings and downloads back through the ConnectionManager. onValue posts
 * each raw message to an Android Handler, so all decoding runs on that handler's thread. The
 * message's what code picks the path: 1 and 3 are events for parseEvent, 4 is a search result, 5
 * to 7 are internal signals, and other codes are replies for parseReply. The links given to bind
 * hold identified and logged-in flags that replies, events, a heartbeat timeout and onReader set
 * and clear. bind must run before traffic arrives, because most paths dereference both links.
 */
package com.pelsatec.api.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelsatec.api.callback.BatchCallback;
import com.pelsatec.api.callback.CountCallback;
import com.pelsatec.api.callback.DetailCallback;
import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.callback.EventCallback;
import com.pelsatec.api.callback.ItemCallback;
import com.pelsatec.api.callback.LifecycleCallback;
import com.pelsatec.api.callback.MessageCallback;
import com.pelsatec.api.callback.MessageEventCallback;
import com.pelsatec.api.callback.ModeCallback;
import com.pelsatec.api.callback.NamedCallback;
import com.pelsatec.api.callback.PairCallback;
import com.pelsatec.api.callback.ProgressCallback;
import com.pelsatec.api.callback.ReaderCallback;
import com.pelsatec.api.callback.RecordCallback;
import com.pelsatec.api.callback.ResultCallback;
import com.pelsatec.api.callback.StateCallback;
import com.pelsatec.api.callback.TextCallback;
import com.pelsatec.api.callback.TripleCallback;
import com.pelsatec.api.callback.ValueCallback;
import com.pelsatec.api.util.CommonUtils;
import com.pelsatec.api.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageHandler implements ValueCallback, ReaderCallback {

	/**
	 * Message code for the heartbeat timeout; a new event cancels it and schedules it again.
	 */
	private final int HEARTBEAT_WHAT = 5;
	Handler messageHandler;
	private ConnectionManager transport;
	private final int HEARTBEAT_TIMEOUT_MS = 8000;
	private RemoteConnection secondaryLink;
	private UdpClient primaryLink;
	/**
	 * Characters of the last state string seen by applyChanges; null until the first one, which
	 * forces a full download.
	 */
	private char[] lastChars = null;
	private boolean nameSyncEnabled = true;
	private final int CONNECTION_WHAT = 6;
	/**
	 * Last mode reported to the connection callback (0, 1 or 2); a message is posted only when it
	 * changes.
	 */
	private int connectionMode = 0;
	private Context context;
	
	public DeviceMessageHandler(ConnectionManager transport, Context context) {
		// The Handler is created before anything else so that onValue and updateMode can post to
		// it; without an explicit Looper it uses the constructing thread's Looper.
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object obj = msg.obj;
				switch (msg.what) {
					// Codes 1 and 3 are events, and the same code is passed on as the source that
					// parseEvent and dispatchResult test.
					case 1:
					case 3:
						parseEvent(msg.what, obj);
						// no event within the timeout resets both links
						removeMessages(HEARTBEAT_WHAT);
						sendEmptyMessageDelayed(HEARTBEAT_WHAT, HEARTBEAT_TIMEOUT_MS);
						break;
					case CONNECTION_WHAT:
						if(connectionCallback != null)
							connectionCallback.onMode(msg.arg1);
						break;
					case HEARTBEAT_WHAT:
						primaryLink.clearIdentified();
						secondaryLink.clearIdentified();
						break;
					// The payload is "json|ip|port", for example "{...}|h|p" gives the JSON object
					// with "ip" = "h" and "port" = "p" added; a payload with fewer than three
					// parts or bad JSON is caught and only logged.
					case 4:
						if(searchCallback != null) {
							try {
								String line = obj.toString();
								String[] strs = line.split("\\|");
								JSONObject jo = new JSONObject(strs[0]);
								jo.put("ip", strs[1]);
								jo.put("port", strs[2]);
								searchCallback.onResult(jo);
								
							} catch (Exception e) {
								System.err.print(getClass() + "mSearchListener > Json error");
							}
						}
						break;
					// The obj must be a StateCallback, or the cast throws on the handler thread;
					// arg1 is passed through unchanged.
					case CALLBACK_WHAT: ((StateCallback)msg.obj).onOpen(msg.arg1); break;
					default:
						// Any other code, such as 0 or 2, is treated as a reply and passed on as
						// the reply's source.
						parseReply(msg.what, obj);
						break;
				}
			}
		};

		this.transport = transport;
		// Only stores the context and may pause sessions; the links are still null until bind is
		// called.
		this.initNetwork(context);
	}

	/**
	 * Each callback is optional, and every dispatch site skips a null one, which drops that
	 * notification.
	 */
	private ResultCallback searchCallback;
	private EventCallback alarmCallback;
	private DetailCallback commandCallback;
	private EntryCallback reportCallback;
	private ModeCallback connectionCallback;
	private LifecycleCallback statusCallback;
	private MessageCallback textCallback;
	private TripleCallback zoneCallback;
	private NamedCallback videoCallback;
	private ItemCallback groupCallback;
	private TextCallback sceneCallback;
	private CountCallback scheduleCallback;
	private ProgressCallback planCallback;
	private PairCallback timerCallback;
	private RecordCallback accessCallback;
	private BatchCallback ruleCallback;

	
	/**
	 * The mode is derived from link state: 1 when the transport is connected, 2 when it is not and
	 * the secondary link is not auto-recovering, and 0 otherwise. The result goes to the handler,
	 * so the connection callback runs on the handler thread.
	 */
	private void updateMode(int mode) {
		Message msg = messageHandler.obtainMessage();
		msg.what = CONNECTION_WHAT;
		if(transport.isConnected()) {
			if(connectionMode != 1) {
				connectionMode = 1;
				msg.arg1 = connectionMode;
				messageHandler.sendMessage(msg);
			}
			connectionMode = 1;
		} else 
			if(!secondaryLink.isAutoRecover()) {
				if(connectionMode != 2) {
					connectionMode = 2;
					msg.arg1 = connectionMode;
					messageHandler.sendMessage(msg);
				}
				connectionMode = 2;
			} else {
				if(connectionMode != 0) {
					connectionMode = 0;
					msg.arg1 = connectionMode;
					messageHandler.sendMessage(msg);
				}
				connectionMode = 0;
			}		
		
	}

	final int CALLBACK_WHAT = 7;

	/**
	 * For codes 2 and 5 auto-connect is turned off whatever the source. For any other code, source
	 * 1 or 3 sets the matching link's identified flag and auto-connect to match whether code is
	 * positive. Other sources change nothing here.
	 */
	private void dispatchResult(int source, int code, String name) {
		if(code == 2 || code == 5)
			transport.setAutoConnect(false);
		else
			switch (source) {
				case 1:
					if(code > 0) {
						primaryLink.markIdentified();
						transport.setAutoConnect(true);
					} else
					{
						primaryLink.clearIdentified();
						transport.setAutoConnect(false);
					}
					break;
				case 3:
					if(code > 0) {
						secondaryLink.markIdentified();
						transport.setAutoConnect(true);
					} else {
						secondaryLink.clearIdentified();
						transport.setAutoConnect(false);
					}
					break;
			}

		// Example: name "1A.xyz" gives field 26 and addr "xyz"; "1A" gives field 26 and addr "1A";
		// "" gives field 0 and addr null. A non-hex field throws NumberFormatException, which
		// parseEvent's general catch logs.
		if(reportCallback != null ) {
			int field = 0;
			String addr = null;
			if(code == 5) {
				addr = name;
			} else {
				// "<hex code>.<address>" or a single hex field
				String[] strs = name.split("\\.");
				if(strs.length > 1) {
					field = Integer.parseInt(strs[0], 16);
					addr = strs[1];
				} else if(strs.length > 0 && !"".equals(strs[0])) {
					field = Integer.parseInt(strs[0], 16);
					addr = strs[0];
				}
			}
			reportCallback.onSummary(source, code, field, addr);
		}
	}	
	
	/**
	 * Sessions are paused only when the network is down at construction; nothing here resumes
	 * them.
	 */
	private void initNetwork(Context context) {
		this.context = context;
		if(!CommonUtils.isNetworkAvailable(context)) {
			transport.pauseSessions();
		}
	}
	
	// sends a bitmask of the positions that changed since the last state string
	private void applyChanges(String state) {
		// Example: previous "0101" and new "0110" differ at positions 2 and 3, so val = 0b1100 =
		// 12 and a list download is sent. Identical strings send nothing, and a length change
		// falls back to a full download.
		char[] chars = state.toCharArray();
		if(lastChars != null && lastChars.length == chars.length) {
			boolean update = false;
			int val = 0;
			for(int i = 0, len = chars.length; i < len; i++) {
				if(chars[i] != lastChars[i]) {
					val |= 1 << i;
					update = true;
				}
			}
			if(update) 
				transport.sendListDownload(val);
		} else 
			transport.sendFullDownload();
		
		// Stored in every case, so the next comparison is always against the latest string.
		lastChars = chars;
	}
	
	/**
	 * Returns true only for ret 3, where the link has lost its login. The link's logged-in flag is
	 * cleared and a fresh login is sent (local for source 0, remote otherwise), and the caller
	 * then stops processing the reply.
	 */
	private boolean handleReply(int source, int ret) {
		switch (ret) {
			case 2:
				secondaryLink.notifyOffline();
				break;
			case 3:
				transport.sendPing(source);
				if(source == 0) {
					primaryLink.clearLoggedIn();
					transport.sendLocalLogin();
				}
				else {
					secondaryLink.clearLoggedIn();
					transport.sendLogin();
				}					
				return true;					
			
			case 7:
				transport.sendSyncRequest(source);
				break;
			case 9: secondaryLink.notifyOffline(); break;
			case 18: transport.sendPing(source); break;
			case 17: transport.sendPing(source); break;				
		}
		return false;
	}	
	
	private void parseReply(int source, Object obj) {
		try {
			// Unlike parseEvent, a JSONException here is only logged, so a message that fails both
			// parsers is dropped.
			JSONObject json = new JSONObject(obj.toString());
			int evCode = json.getInt("cmd");

			// The pending command is removed from the matching queue before ret is checked, so
			// even a reply that handleReply cuts short is dequeued.
			if(source == 0)
				transport.removeFromLocalQueue(evCode);
			else 
				if(source == 2) 
					transport.removeFromRemoteQueue(evCode);
			
			int ret = 0;
			String message = null;
			if(json.has("ret")) {
				ret = json.getInt("ret");
				if(handleReply(source, ret))
					return;
			}
						
			// Only the low seven bits select the case, so for example cmd 0x84 is handled as 0x04.
			switch (evCode & 0x7F) {
				case 0x01:
					// Stores the key returned for this link as its session secret, then dequeues
					// the command again by its full code.
					String key = json.getString("key");
					if(source == 0) {
						transport.setLocalSecret(key);
						transport.removeFromLocalQueue(evCode);
					} else 
						if(source == 2) {
							transport.setRemoteSecret(key);
							transport.removeFromRemoteQueue(evCode);	
						}
					break;
				case 0x04: {
					String dev = null;
					// ret 0 means the login succeeded: the link is marked logged in and a sync is
					// requested at once. A non-empty "name" replaces the user's name. Any other
					// ret turns off auto-connect so the client stops retrying.
					if(ret == 0) {
						dev = json.getString("dev");
						if(source == 0) 
							primaryLink.markLoggedIn();
						else 
							secondaryLink.markLoggedIn();
						
						transport.sendSyncRequest(source);	
						if(json.has("name")) {
							String name = json.getString("name");
							if(!name.isEmpty())
								transport.getUser().setName(name);
						}
					} else {
						transport.setAutoConnect(false);
					}						
					if(reportCallback != null) 
						reportCallback.onTagged(ret, dev);
					
					break;
				}
				case 0x05:
					message = json.toString();
					break;
				case 0x0B:
						transport.sendIdentify(0);
					break;
				case 0x0C:
					// Acknowledges first, then connects to the host and port the reply names.
					transport.sendAck(evCode);
					transport.connectTo(json.getString("ip"), json.getInt("port"));
					break;
				case 0x0D:
					// Sources 1 and 3 only arrive here through parseEvent's fallback, so this
					// dequeues event-path commands that the source 0 and 2 checks above missed.
					if(source == 1)
						transport.removeFromLocalQueue(evCode);
					else 
						if(source == 3) 
							transport.removeFromRemoteQueue(evCode);
					if(primaryLink.isActive())
						transport.sendQueryRefresh();
					
					break;
				case 0x20:
					if(searchCallback != null) {					
						searchCallback.onResult(obj);
					}
					break;
				case 0x07:
					message = json.getString("ip");
					// ret is overwritten so the report below carries 0x13 with the address as its
					// message.
					ret = 0x13;
					transport.setAutoConnect(false);
					
					break;
				case 0x09:
					if(ret == 0x04) {
						String host = json.getString("ip");
						int port = json.getInt("port");
						transport.connectTo(host, port);
					}
					break;					
				case 0x0E:
					if(ret == 0) {
						transport.sendIdentify(source);
					}
					break;

				case 0x08:
					// The message becomes "mac:name".
					message = new StringBuilder(json.getString("mac")).append(":")
							.append(json.getString("name")).toString();
					break;
					
				case 0x0F:
					if(ret == 0) {
						transport.sendIdentify(source);
						secondaryLink.notifyOnline();
					} else 
						transport.setAutoConnect(false);

					// The relay host is set on both links and saved under "TargetIP", so it is
					// kept after this object is gone.
					if(json.has("ip")) {
						message = json.getString("ip");
						if(secondaryLink != null)
							secondaryLink.setRelayHost(message);
						if(primaryLink != null)
							primaryLink.setRelayHost(message);
						new PrefsStore(context).putString("TargetIP", message);
					}
					break;
					
				case 0x1C:
					message = json.getString("mac");
					break;					
					
				case 0x11:
					// The "data" string is re-posted as code 3, so it is parsed as an event from
					// source 3 and also restarts the heartbeat.
					if(json.has("data")) {
						Message msg = messageHandler.obtainMessage();
						msg.obj = json.getString("data");
						msg.what = 0x03;
						messageHandler.sendMessage(msg);
					}
					break;
					
				case 0x15:
					secondaryLink.clearIdentified();
					break;
					
				case 0x9C:
					message = json.getString("mac");
					break;
					
				case 0x16:
					// Acknowledges first, then forces a tick on the transport.
					transport.sendAck(evCode);
					transport.forceTick();
					break;
				default:
					break;
			}
			// Replies with ret 4 or 6 are not reported. Masking with 0xFFFF7F clears bit 7 and
			// keeps the low 24 bits, so 0x84 is reported as 0x04.
			if(reportCallback != null && ret != 4 && ret != 6)
				reportCallback.onEntry(evCode & 0xFFFF7F, ret, message);				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseEvent(int source, Object obj) {
		try {
			JSONObject json = new JSONObject(obj.toString());
			
			String t = json.getString("type");
			// "type" is hex. Example "8033": tt 0x8033, evNum 0x33, type 0x33, err 0x80. For
			// "0133", evNum is 0x133, so a non-zero high byte other than 0x80 changes which case
			// is taken.
			int tt = Integer.parseInt(t, 16);
			int evNum = tt & 0x7FFF;
			int type = tt & ~0x8000;
			int err = tt >> 8;
			err &= 0xFF;

			
			// Events whose high byte is 0x80, and event 0x65, are only removed from the pending
			// queue; all others are acknowledged. This happens before decoding, so an event that
			// later fails is still acknowledged.
			if(err == 0x80 || evNum == 0x65)
				transport.removeFromPendingQueue(tt);			
			else 
				transport.sendEventAck(tt);
				

			// A missing "type" or "name" throws JSONException, which sends the whole object to
			// parseReply; this is how replies arriving on codes 1 and 3 are told apart from
			// events.
			String name = json.getString("name");

			
			switch (evNum) {	
			
				case 0x01:
					int cmd = json.getInt("CMD");
					dispatchResult(source, cmd, name);
					break;
					
				case 0x03:
					if(statusCallback != null)
						statusCallback.onDownloadStart();
					break;
					
				case 0x04:
					if(statusCallback != null)
						statusCallback.onDownloadEnd();
					break;

				case 0x05: case 0x06: case 0x07: case 0x08: case 0x09: case 0x0A: case 0x0B:
				case 0x0C: case 0x0D: case 0x0E: case 0x11: case 0x12:
					if(statusCallback != null)
						statusCallback.onListDownloaded(evNum, json.getJSONArray("name").toString());
					break;

				case 0x10: case 0x36: {
					String text = json.getString("name").toString();
					if(textCallback != null)
						textCallback.notifyMessage(type, text);
					break;
				}

				case 0x20:
					if(commandCallback != null)
						commandCallback.onNotice(type, json.get("CMD").toString());
					break;

				case 0x22:
					if(commandCallback != null)
						commandCallback.onNotice(0, json.get("CMD").toString());
					break;
						
				case 0x23:
					if(timerStateCallback != null) 
						timerStateCallback.onMessage(type, json.get("CMD").toString());
					
					break;

				case 0x27:
					if(commandCallback != null)
						commandCallback.onNotice(type, json.get("CMD").toString());
					break;
					
				// Source 3 resets the secondary link and any other source resets the primary link,
				// then identification is sent again on the same source.
				case 0x2A:
					if(source == 3)
						secondaryLink.clearIdentified();
					else
						primaryLink.clearIdentified();
					
					transport.sendIdentify(source);
					
					break;

				case 0x31: case 0x32: {
					// "CMD" is "a.b" in hex, for example "1.0F" gives val 1 and 15. val 1 also
					// clears the alarm by broadcast and callback. Without a dot nothing is
					// reported.
					String[] ev = json.get("CMD").toString().split("\\.");
					if(ev.length > 1) {
						int val = Integer.parseInt(ev[0], 16);
						if(val == 1) {
							if (context != null) {
								Intent intent = new Intent("com.pelsatec.smartguard.remove.alarm");
								intent.putExtra("alarmLog", json.get("name").toString());
								intent.putExtra("alarmType", evNum);
								context.sendBroadcast(intent);
							}
							if (alarmCallback != null)
								alarmCallback.onEvent(0);
						}
						if(zoneCallback != null)
							zoneCallback.onTriple(type, val, Integer.parseInt(ev[1], 16));
					}
					break;
				}
				// A raised alarm goes to the alarm callback, to a broadcast carrying the decimal
				// "CMD" as its type, and to the command callback.
				case 0x33:
					if(alarmCallback != null) 
						alarmCallback.onEvent(0, json.get("name").toString());
					if(context != null) {
						Intent intent = new Intent("com.pelsatec.smartguard.alarm");
						intent.putExtra("alarmType", json.getInt("CMD"));
						intent.putExtra("alarmLog", json.get("name").toString());
						context.sendBroadcast(intent);
					}
					if(commandCallback != null) 
						commandCallback.onDetail(0, 0, 0, json.get("name").toString());
					break;
				case 0x34:
					if(alarmCallback != null)
						alarmCallback.onEvent(0);
					if(context != null) {
						Intent intent = new Intent("com.pelsatec.smartguard.remove.alarm");
						intent.putExtra("alarmType", json.getInt("CMD"));
						context.sendBroadcast(intent);
					}
					break;
				case 0x35: {
					// Unlike most fields, this "CMD" is parsed as decimal.
					int entryCode = Integer.parseInt(json.get("CMD").toString());
					if(alarmCallback != null) 
						alarmCallback.onEvent(type, entryCode);
					break;
				}

				case 0x40:
					transport.sendFullDownload();
					break;

				case 0x41:
					if(textCallback != null) 
						textCallback.notifyMessage(type, json.getString("CMD").split("\\.")[1]);
					break;
					
				case 0x49:
					if(videoCallback != null) 
						videoCallback.onNamed(type, json.getInt("CMD"), json.getString("name"));
					break;

				case 0x4B:
					if(textCallback != null) 
						textCallback.notifyMessage(type, json.getString("name"));
					break;
					
				case 0x4D:
					if(scheduleCallback != null) {
						String text = json.getString("name");
						scheduleCallback.onLabel(type, text);
					}
					
					break;

				case 0x4E:
					if(planCallback != null) {
						String text = json.getString("name");
						String[] s = json.getString("CMD").split("\\.");
						planCallback.onProgress(type, Integer.parseInt(s[0], 16), Integer.parseInt(s[1], 16), text);
					}
					
					break;

				case 0x50:
					if(commandCallback != null) 
						commandCallback.onNotice(type, json.getString("CMD"));
					
					if(scheduleCallback != null) {
						// The step is the third dot-separated field of "CMD", in hex.
						int step = Integer.parseInt(json.getString("CMD").split("\\.")[2], 16);
						scheduleCallback.onStep(type, step);
					}
					break;	

				case 0x51: 
					if(scheduleCallback != null) {
						String[] s = json.getString("CMD").split("\\.");
						scheduleCallback.onCount(type, Integer.parseInt(s[0], 16));
					}
					break;	
					
				case 0x52:
					if(scheduleCallback != null) {
						String[] s = json.getString("CMD").split("\\.");
						scheduleCallback.onRange(type, Integer.parseInt(s[0], 16), Integer.parseInt(s[1], 16), Integer.parseInt(s[2], 16));
					}
					
					break;

				case 0x56:
					if(textCallback != null)
						textCallback.notifyMessage(type, json.getString("CMD"));
					break;

				case 0x58:
					if(sceneCallback != null) 
						sceneCallback.onText(type, json.getString("name").toString());
					break;

				case 0x59:
					if(groupCallback != null) {
						String[] ss = json.getString("CMD").split("\\.");
						String text = json.getString("name");
						int num = Integer.parseInt(ss[0], 16);
						// The second field (the duration) is decimal, while the other three are
						// hex.
						int dur = Integer.parseInt(ss[1]);
						int state = Integer.parseInt(ss[2], 16);
						int offset = Integer.parseInt(ss[3], 16);
						groupCallback.onItem(0, text, num, dur, state, offset);
					}
					
					break;

				case 0x5A:
					if(groupCallback != null)
						groupCallback.onRemove(0, json.getString("name").toString());
					
					break;

				case 0x5B: case 0x5C:
					if(groupCallback != null) {
						String[] p = json.getString("CMD").split("\\.");
						groupCallback.onItem(0, evNum, Integer.parseInt(p[0], 16), Integer.parseInt(p[1], 16),
								Integer.parseInt(p[2], 16));
					}
					break;

				case 0x5D:
					if(groupCallback != null) {
						String[] s = json.getString("CMD").split("\\.");
						int flags = Integer.parseInt(s[1], 16);
						int mode = Integer.parseInt(s[0], 16);
						groupCallback.onItem(0, mode, flags);
					}
					break;

				case 0x5E:
					if(groupCallback != null) {
						String s = json.getString("CMD");
						groupCallback.onItem(0, s);
					}
					break;
					
				case 0x5F:
					if(groupCallback != null) { 
						String[] s = json.getString("CMD").split("\\.");	
						int interval = Integer.parseInt(s[2], 16);
						int flags = Integer.parseInt(s[1], 16);
						int mode = Integer.parseInt(s[0], 16);
						// An interval of 4 is not reported.
						if(interval != 4)
							groupCallback.onItem(0, mode, flags, interval);
					}
					
					break;

				case 0x61:
					if(textCallback != null) 
						textCallback.notifyMessage(type, json.getString("name"));
					break;

				case 0x62:
					if(textCallback != null) 
						textCallback.notifyMessage(type, json.getString("CMD"));
					break;

				case 0x63:
					if(textCallback != null) 
						textCallback.notifyMessage(type, json.getString("name"));
					break;

				case 0x64:
					if(timerCallback != null) 
						timerCallback.onPair(type, Integer.parseInt(json.getString("CMD"), 16));
					
					break;

				// This event is only removed from the pending queue, never acknowledged, and is
				// turned into a broadcast that carries type as the client id.
				case 0x65:
					if(context != null) {
						Intent intent = new Intent("com.pelsatec.gateway.allow");
						intent.putExtra("client", json.get("name").toString());
						intent.putExtra("client_id", type);
						context.sendBroadcast(intent);
					}
					break;	

				case 0x66:
					if(textCallback != null) 
						textCallback.notifyMessage(type, json.getString("CMD"));
					break;

				case 0x67:
					if(accessCallback != null) {
						String text = json.getString("name");
						String[] s = json.getString("CMD").split("\\.");
						// The fields are reordered: the third hex field comes first, followed by
						// the first and second.
						accessCallback.onRecord(type, Integer.parseInt(s[2], 16), Integer.parseInt(s[0], 16), Integer.parseInt(s[1], 16), text);
					}					
					break;
					
				case 0x69:
					if(planCallback != null) {
						String text = json.getString("name");
						String[] s = json.getString("CMD").split("\\.");
						planCallback.onProgress(type, Integer.parseInt(s[0], 16), Integer.parseInt(s[1], 16), text);
					}
					
					break;
				case 0x6A:
					if(accessCallback != null) {
						String text = json.getString("name");
						String[] s = json.getString("CMD").split("\\.");
						accessCallback.onUpdate(type, Integer.parseInt(s[2], 16), Integer.parseInt(s[0], 16), Integer.parseInt(s[1], 16), text);
					}					
					break;
					
				case 0x6B:
					if(ruleCallback != null) { 
						String[] s = json.getString("CMD").split("\\.");
						// The second field stays a string, and the other four are hex.
						ruleCallback.onBatch(type, Integer.parseInt(s[0], 16), s[1], Integer.parseInt(s[2], 16), Integer.parseInt(s[3], 16), Integer.parseInt(s[4], 16));
					}
					break;

				case 0x6C:
					if(ruleCallback != null) { 
						String[] s = json.getString("CMD").split("\\.");
						ruleCallback.onBatchEnd(type, Integer.parseInt(s[0], 16), s[1], Integer.parseInt(s[2], 16), Integer.parseInt(s[3], 16), Integer.parseInt(s[4], 16));
					}
					
					break;
				case 0x6D:
					if(ruleCallback != null) { 
						String[] s = json.getString("CMD").split("\\.");
						ruleCallback.onBatch(type, Integer.parseInt(s[0], 16), Integer.parseInt(s[1], 16));
					}
					break;
				case 0x6E:
					if(ruleCallback != null) { 
						String[] s = json.getString("CMD").split("\\.");
						ruleCallback.onBatchError(type, Integer.parseInt(s[0], 16), s[1], Integer.parseInt(s[2], 16), Integer.parseInt(s[3], 16), Integer.parseInt(s[4], 16));
					}
					break;

				case 0xA0:
					// The state string is compared with the previous one to request only the
					// changed lists.
					if(nameSyncEnabled)
						applyChanges(json.getString("name"));
					
					break;
					
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			parseReply(source, obj);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onValue(int what, Object obj) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}
	
	public void setAlarmCallback(EventCallback o) {
		alarmCallback = o;
		
	}

	public void setConnectionCallback(ModeCallback o) {
		connectionCallback = o;
		
	}

	public void setCommandCallback(DetailCallback o) {
		commandCallback = o;
		
	}

	public void setStatusCallback(LifecycleCallback o) {
		statusCallback = o;
		
	}

	public void setTextCallback(MessageCallback o) {
		textCallback = o;
		
	}

	public void setSearchCallback(ResultCallback o) {
		searchCallback = o;
		
	}

	public void setZoneCallback(TripleCallback o) {
		zoneCallback = o;
		
	}

	public void setReportCallback(EntryCallback o) {
		reportCallback = o;
		
	}

	/** Clears each callback that is still this object, as the screen that set it goes away. */
	public void removeCallbacks(Object o) {
		if(alarmCallback == o) alarmCallback = null;
		if(commandCallback == o) commandCallback = null;
		if(connectionCallback == o) connectionCallback = null;
		if(reportCallback == o) reportCallback = null;
		if(searchCallback == o) searchCallback = null;
		if(timerStateCallback == o) timerStateCallback = null;
		if(statusCallback == o) statusCallback = null;
		if(textCallback == o) textCallback = null;
		if(zoneCallback == o) zoneCallback = null;
	}

	/**
	 * Must run before any message or reader update arrives, because the handler, both parsers and
	 * onReader dereference these links without null checks.
	 */
	void bind(UdpClient primary, RemoteConnection secondary) {
		this.primaryLink = primary;
		this.secondaryLink = secondary;
	}
	
	private MessageEventCallback timerStateCallback;
	public void setTimerStateCallback(MessageEventCallback o) {
		timerStateCallback = o;
		
	}

	@Override
	public synchronized void onReader(MessageReader mr, int state) {
		if(connectionCallback != null) {
			updateMode(state);
		}

		if(!mr.isActive())
			return;

		// A direct non-UDP reader triggers identification on source 2 until the secondary link is
		// identified, while a non-direct UDP reader only pings source 0.
		if(mr.directLink) {
			if(!(mr instanceof UdpClient)) {
				if(!secondaryLink.isIdentified()) {
					transport.sendIdentify(2);
				}
			}
		} else
			if(mr instanceof UdpClient) 
				transport.sendPing(0);
	}
}
