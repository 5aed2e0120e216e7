/*
 * Parses a JSON array for a message type and saves it through the matching sqlite helper. Each
 * entry has "name" and "CMD". CMD is one or more hexadecimal fields separated by dots, and these
 * are parsed base 16 into ids, room ids, types and states. importData picks the importer from
 * msgType. Each importer builds its whole list and saves only after its loop, so one bad entry
 * stops the batch before anything is saved. Types 7 and 15 store nothing, and unknown types are
 * ignored.
 */
package com.pelsatec.smarthome.config;

import android.content.Context;

import com.pelsatec.smarthome.sqlite.ApplianceInfo;
import com.pelsatec.smarthome.sqlite.ClientInfo;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.FloorInfo;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.pelsatec.smarthome.sqlite.RoomInfo;
import com.pelsatec.smarthome.sqlite.SceneInfo;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;
import com.pelsatec.smarthome.sqlite.TimeManageInfo;
import com.pelsatec.smarthome.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataImporter {
	private Context mContext;
	public DataImporter(Context context) {
		this.mContext = context;
	}

	public void importData(int msgType, String jsonStr) {
		// jsonStr must be a JSON array. A malformed string or an object fails here and nothing is
		// imported. Parse failures inside the importers, such as a non-hex field, a CMD with too
		// few fields or a missing key, reach the second catch and are only printed.
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			
			switch (msgType) {
			// message types 5 and 9 both carry device lists
			case 5:
			case 9:	
				// msgType is passed on, so saveDevices can tell types 5 and 9 apart.
				importDevices(jsonArray, msgType);
				break;
			case 6:
				importScenes(jsonArray);
				break;
			case 7:
				importNoOpSeven(jsonArray);
				break;
			case 8:
				importAppliances(jsonArray);
				break;
			case 10:
				importSecurityAlarms(jsonArray);
				break;
			case 11:
				importTimeManages(jsonArray);
				break;
				
			case 15:
				importNoOpFifteen(jsonArray);
				break;

			case 18:
				importMonitors(jsonArray);
				break;
				
			case 12:
				importRooms(jsonArray);
				break;
			case 14:
				importClients(jsonArray);
				break;
			case 13:
				importFloors(jsonArray);
				break;
			default:
				break;
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void importFloors(JSONArray jsonArray)
			throws JSONException {
		FloorInfo floorInfos = new FloorInfo(mContext);
		List<FloorInfo.Floor> floorList = new ArrayList<FloorInfo.Floor>();
		for (int i = 0; i < jsonArray.length(); i++) {
			FloorInfo.Floor floor = new FloorInfo.Floor();
			JSONObject obj = jsonArray.getJSONObject(i);
			String cmd = obj.getString("CMD");
			String name = obj.getString("name");
			// split takes a regular expression, so the dot is escaped. For a floor only the second
			// field is used; for example, "00.03" gives id 3.
			String[] cmds = cmd.split("\\.");
			int id = Integer.parseInt(cmds[1], 16);
			floor.name = name;
			floor.id = id;
			floorList.add(floor);
		}
		floorInfos.saveFloors(floorList);
	}
	
	public void importDevices(
			JSONArray jsonArray, int msgType) throws JSONException {
		DeviceInfo deviceInfo = new DeviceInfo(mContext);
		List<DeviceInfo.Device> list = new ArrayList<DeviceInfo.Device>();
		for (int i = 0; i < jsonArray.length(); i++) {
			DeviceInfo.Device device = new DeviceInfo.Device();
			JSONObject obj = jsonArray.getJSONObject(i);
			String cmd = obj.getString("CMD");
			String name = obj.getString("name");
			String[] cmds = cmd.split("\\.");
			int roomId = Integer.parseInt(cmds[1], 16);
			int state = Integer.parseInt(cmds[2], 16);
			
			// The id is the whole first field and the type is its low byte. For example,
			// "1A05.03.01" gives id 6661, type 5, room 3 and state 1.
			int id = Integer.parseInt(cmds[0], 16);
			int type = Integer.parseInt(cmds[0], 16) & 0xFF;
			device.setId(id);
			device.setName(name);
			device.setType(type);
			device.setRoomId(roomId);
			device.setState(state);
			list.add(device);
		}
		deviceInfo.saveDevices(list, msgType);
	}

	public void importClients(JSONArray jsonArray) 
			throws JSONException {
		ClientInfo clientInfo = new ClientInfo(mContext);
		List<ClientInfo.Client> tels = new ArrayList<ClientInfo.Client>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ClientInfo.Client tel = new ClientInfo.Client();
			JSONObject obj = jsonArray.getJSONObject(i);
			String cmd = obj.getString("CMD");
			String name = obj.getString("name");
			String[] cmds = cmd.split("\\.");
			// A client CMD holds id, phone type and phone state. For example, "01.02.00" gives id
			// 1, type 2 and state 0.
			int id = Integer.parseInt(cmds[0], 16);
			int type = Integer.parseInt(cmds[1], 16);
			int state = Integer.parseInt(cmds[2], 16);
			tel.name = name;
			tel.id = id;
			tel.phoneType = type;
			tel.phoneState = state;
			tels.add(tel);

		}
		clientInfo.saveClients(tels);
	}
	public void importRooms(JSONArray jsonArray) 
			throws JSONException {
		RoomInfo roomInfos = new RoomInfo(mContext);
		List<RoomInfo.Room> list = new ArrayList<RoomInfo.Room>();
		for (int i = 0; i < jsonArray.length(); i++) {
			RoomInfo.Room room = new RoomInfo.Room();
			JSONObject obj = jsonArray.getJSONObject(i);
			String cmd = obj.getString("CMD");
			String name = obj.getString("name");
			// A room CMD is a single hex number whose high byte is the floor. For example, "0203"
			// gives id 515 and floor 2.
			int id = Integer.parseInt(cmd, 16);
			int floorId = id / 256;
			room.name = name;
			room.floorId = floorId;
			room.id = id;
			list.add(room);
		}
		roomInfos.saveRooms(list);
	}
	
	public void importScenes(JSONArray jsonArray) 
			throws JSONException {
		SceneInfo sceneInfo = new SceneInfo(mContext);
		List<SceneInfo.Scene> scenes = new ArrayList<SceneInfo.Scene>();
		for (int i = 0; i < jsonArray.length(); i++) {
			SceneInfo.Scene scene = new SceneInfo.Scene();
			JSONObject obj = jsonArray.getJSONObject(i);
			String name = obj.getString("name");
			String cmd = obj.getString("CMD");
			
			String[] cmds = cmd.split("\\.");
			// A scene CMD holds id, room and image number. Security alarms use the same
			// three-field layout.
			int roomId = Integer.parseInt(cmds[1], 16);
			int imgPath = Integer.parseInt(cmds[2], 16);
			scene.setId(Integer.parseInt(cmds[0], 16));
			scene.setName(name);
			scene.setImgPath(imgPath);
			scene.setRoomId(roomId);
			scenes.add(scene);

		}
		sceneInfo.saveScenes(scenes);
	}
	
	public void importNoOpSeven(JSONArray jsonArray) {
		
	}
	
	public void importAppliances(JSONArray jsonArray) 
			throws JSONException  {
		ApplianceInfo applianceInfo = new ApplianceInfo(mContext);
		List<ApplianceInfo.Appliance> appliances = new ArrayList<ApplianceInfo.Appliance>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ApplianceInfo.Appliance appliance = new ApplianceInfo.Appliance();
			JSONObject obj = jsonArray.getJSONObject(i);
			String name = obj.getString("name");
			String cmd = obj.getString("CMD");
			String[] cmds = cmd.split("\\.");
			int roomId = Integer.parseInt(cmds[1], 16);
			int id = Integer.parseInt(cmds[0], 16);
			int type = Integer.parseInt(cmds[0], 16) & 0xFF;
			appliance.setRoomId(roomId);
			appliance.setId(id);
			appliance.setName(name);
			// The stored type is the low byte offset by 22. For example, "1A05.03" gives type 5,
			// stored as 27, in room 3.
			appliance.setType(type + 22);
			appliances.add(appliance);
		}
		applianceInfo.saveAppliances(appliances);
	}
	public void importSecurityAlarms(
			JSONArray jsonArray) throws JSONException {
		SecurityAlarmModelInfo securityAlarmModelInfo = new SecurityAlarmModelInfo(mContext);
		List<SecurityAlarmModelInfo.SecurityAlarm> securityAlarms = new ArrayList<SecurityAlarmModelInfo.SecurityAlarm>();
		for (int i = 0; i < jsonArray.length(); i++) {
			SecurityAlarmModelInfo.SecurityAlarm alarm = new SecurityAlarmModelInfo.SecurityAlarm();
			JSONObject obj = jsonArray.getJSONObject(i);
			String name = obj.getString("name");
			String cmd = obj.getString("CMD");
			String[] cmds = cmd.split("\\.");
			int roomId = Integer.parseInt(cmds[1], 16);
			int imgPath = Integer.parseInt(cmds[2], 16);
			alarm.setId(Integer.parseInt(cmds[0], 16));
			alarm.setName(name);
			alarm.setRoomId(roomId);
			alarm.setImgPath(imgPath);
			securityAlarms.add(alarm);
		}
		securityAlarmModelInfo.saveAlarmModels(securityAlarms);
	}
	public void importTimeManages(JSONArray jsonArray) throws JSONException {
		TimeManageInfo timeManageInfo = new TimeManageInfo(mContext);
		List<TimeManageInfo.TimeManage> timeManages = new ArrayList<TimeManageInfo.TimeManage>();
		for (int i = 0; i < jsonArray.length(); i++) {
			TimeManageInfo.TimeManage timeManage = new TimeManageInfo.TimeManage();
			JSONObject obj = jsonArray.getJSONObject(i);
			String name = obj.getString("name");
			String cmd = obj.getString("CMD");
			String[] cmds = cmd.split("\\.");
			// Only the first CMD field, the id, is used for time entries.
			int id = Integer.parseInt(cmds[0], 16);
			timeManage.setId(id);
			timeManage.setName(name);
			timeManages.add(timeManage);
		}
		timeManageInfo.saveTimeManages(timeManages);
	}
	
	public void importNoOpFifteen(JSONArray jsonArray) {
	}
	
	public void importMonitors(JSONArray jsonArray) throws JSONException {
		MonitorInfo monitorInfo = new MonitorInfo(mContext);
		List<MonitorInfo.Monitor> monitors = new ArrayList<MonitorInfo.Monitor>();
		MonitorInfo.Monitor monitor = null;
		// Monitors arrive as a run of entries, one property each. Key 1 starts a new monitor, keys
		// 2 to 9 fill in the current one, and key 10 sets the uuid and appends it. Key 15 builds
		// and appends a complete monitor from a single entry. An entry with key 2 to 10 before any
		// key 1 or 15 finds monitor null, so the method throws and nothing is saved.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			String data = obj.getString("name");
			String cmd = obj.getString("CMD");
			// the low nibble of CMD tells which monitor property this entry carries
			int p2pKey = Integer.parseInt(cmd, 16) & 0x0F;
			switch (p2pKey) {
			case 1:
				monitor = new MonitorInfo.Monitor();
				monitor.setName(data);
				break;
			case 2:
				// the merchant: 0 Dahua, 1 HSL, 2 EZVIZ
				monitor.setMerchant(DataConverter.parseHex(data));
				break;
			case 3:
				// Unlike CMD, channel, p2p flag and port are parsed from the name text as decimal.
				monitor.setChannel(Integer.parseInt(data));
				break;
			case 4:
				monitor.setIsP2p(Integer.parseInt(data));
				break;
			case 5:
				monitor.setServerIp(data);
				// The same address fills both the server and the direct fields; the port is
				// handled the same way below.
				monitor.setIp(data);
				break;
			case 6:
				int port = Integer.parseInt(data);
				monitor.setServerPort(port);
				monitor.setPort(port);
				break;
			case 7:
				monitor.setUsername(data);
				break;
			case 8:
				monitor.setPassword(data);
				break;
			case 9:
				monitor.setKey(data);
				break;
			case 10:
				monitor.setUuid(data);
				monitors.add(monitor);
				break;
			case 15:
				monitor = new MonitorInfo.Monitor();
				monitor.setMerchant(2);
				monitor.setName(data);
				monitors.add(monitor);
				break;
			default:
				break;
			}
		}
		monitorInfo.saveMonitors(monitors);
	}
}
