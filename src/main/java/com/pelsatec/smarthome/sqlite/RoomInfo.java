/*
 * Builds Room objects from the room table and attaches to each room the devices and appliances
 * whose room id matches it. getRooms first loads every device and appliance through DeviceInfo and
 * ApplianceInfo. It then reads the rooms ordered by floor id and sorts each matching device into a
 * list by its type code. saveRooms calls deleteRows(null, null) and writes back only id, name and
 * floor id.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelsatec.smarthome.sqlite.ApplianceInfo.Appliance;
import com.pelsatec.smarthome.sqlite.DeviceInfo.Device;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo {

	private Context context;
	
	public RoomInfo(Context context) {
		this.context = context;
	}

	/**
	 * 从数据库中获取所有房间及其设备
	 */
	public List<Room> getRooms() {
		DeviceInfo devInfo = new DeviceInfo(context);
		List<Device> dev = devInfo.getDevices();
		List<Device> others = new ArrayList<Device>();
		ApplianceInfo appInfo = new ApplianceInfo(context);
		List<Appliance> appliances = appInfo.getAppliances();
		
		List<Room> rooms = new ArrayList<Room>();
		
		RoomTable roomTable = new RoomTable(context);

		roomTable.open();
		// Ordered by floor id, so the first room, the one that receives the unassigned devices, is
		// on the lowest floor id.
		Cursor c = roomTable.rawQuery("select * from room order by room_floor_id",
				null);

		int roomIdIdx = c.getColumnIndexOrThrow("id");
		int roomnameIdx = c.getColumnIndexOrThrow("room_name");
		int roomFloorIdIdx = c.getColumnIndexOrThrow("room_floor_id");

		
		while (c.moveToNext()) {
			Room room = new Room();
			
			room.id = c.getInt(roomIdIdx);
			room.name = c.getString(roomnameIdx);
			room.floorId = c.getInt(roomFloorIdIdx);
			
			for(Device d : dev) {
				// For example, a type-17 device in room 3 goes to room 3's devices, type 33 to
				// sensorDevices, type 0x31 (49) to controllerDevices, and type 85 to the shared
				// others list; any other type goes into no list.
				if (d.getRoomId() == room.id) {
					// 按设备类型分组
					switch(d.getType()){
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
						room.devices.add(d);
						break;
					case 33:
					case 34:
						room.sensorDevices.add(d);
						break;
					case 0x31:
						room.controllerDevices.add(d);
						break;
					case 85:
					case 97:
					case 99:
						others.add(d);
						break;
					}
					// Every device whose room matches gets this room's name as its description,
					// including devices whose type fell into no list.
					d.setDescription(room.name);
				}
			}
			
			for(Appliance app : appliances) {
				if(app.getRoomId() == room.id) {
					room.appliances.add(app);
				}
			}
			
			rooms.add(room);
		}

		// Devices of types 85, 97 and 99 from every room are given only to the first room; with no
		// rooms they are left out of the result.
		if(rooms.size() > 0) {
			rooms.get(0).unassignedDevices = others;
		}
		
		c.close();
		roomTable.close();

		return rooms;
	}

	/**
	 * 将房间信息持久化到数据库
	 * 
	 * @param rooms
	 */
	public void saveRooms(List<Room> rooms) {
		// Only the three room columns are saved; the device and appliance lists attached by
		// getRooms are not written.
		RoomTable roomTable = new RoomTable(context);

		roomTable.open();
		roomTable.deleteRows(null, null);

		List<ContentValues> values = new ArrayList<ContentValues>();

		for (Room room : rooms) {
			ContentValues v = new ContentValues();

			v.put("id", room.id);
			v.put("room_name", room.name);
			v.put("room_floor_id", room.floorId);

			values.add(v);
		}

		roomTable.insertRows(null, values);
		roomTable.close();
	}

	/**
	 * 房间
	 * 
	 */
	public static class Room {
		public int id;
		public String name;
		public int floorId;
		
		/**
		 * unassignedDevices stays empty in every room except the first, which getRooms gives the
		 * shared others list.
		 */
		public List<Device> devices = new ArrayList<Device>();
		public List<Device> unassignedDevices = new ArrayList<Device>();
		public List<Device> sensorDevices = new ArrayList<Device>();
		public List<Device> controllerDevices = new ArrayList<Device>();
		public List<Appliance> appliances = new ArrayList<Appliance>(); 

		@Override
		public String toString() {
			return name;
		}
		
	}
}
