/*
 * Maps the device table to Device objects. getDevices reads all rows ordered by room id.
 * saveDevices replaces only the rows whose dev_sensor equals the given value, so lists saved under
 * different sensor values stay apart and saving one leaves the others untouched.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

	private Context context;
	public DeviceInfo(Context context) {
		this.context = context;
	}
	
	public List<Device> getDevices()
	{
		List<Device> devices = new ArrayList<DeviceInfo.Device>();
		DeviceTable table = new DeviceTable(context);
		table.open();
		String sql = "select * from device  order by dev_room_id";
		Cursor cursor = table.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Device device = new Device();
			// getColumnIndexOrThrow is called on every row, so a missing column throws on the
			// first row.
			int id = cursor.getInt(
					cursor.getColumnIndexOrThrow("id"));
			String name = cursor.getString(
					cursor.getColumnIndexOrThrow("dev_name"));
			int type = cursor.getInt(
					cursor.getColumnIndexOrThrow("dev_type"));
			int roomId = cursor.getInt(
					cursor.getColumnIndexOrThrow("dev_room_id"));
			// dev_sensor is not read back, so the returned list mixes rows of every sensor value.
			int state = cursor.getInt(cursor.getColumnIndexOrThrow("dev_state"));

			device.id = id;
			device.name = name;
			device.type = type;
			device.state = state;
			device.roomId = roomId;
			devices.add(device);
		}
		cursor.close();
		table.close();
		return devices;
	}
	
	public void saveDevices(List<Device> devices, int sensor)
	{
		DeviceTable table = new DeviceTable(context);
		table.open();
		String whereClause = "dev_sensor=?";
		String[] whereArgs = {"" + sensor};
		// Example: saveDevices(list, 1) deletes only rows with dev_sensor 1 and then inserts list
		// with dev_sensor 1, keeping rows stored with 0.
		table.deleteRows(whereClause, whereArgs);
		List<ContentValues> valueses = new ArrayList<ContentValues>();
		for (Device device : devices) {
			ContentValues values  = new ContentValues();
			values.put("id", device.id);
			values.put("dev_name", device.name);
			values.put("dev_type", device.type);
			values.put("dev_room_id", device.roomId);
			values.put("dev_state", device.state);
			values.put("dev_sensor", sensor);
			valueses.add(values);
		}
		// With an empty list this group is simply cleared.
		table.insertRows(null, valueses);
		table.close();
	}
	
	/**
	 * description and reading are never read from or written to the table by this class.
	 */
	public static class Device implements Serializable
	{
		
		private int id;
		private String name;
		private String description;
		/**
		 * type is kept as a raw int here, unlike Appliance, which maps its code to a DeviceType.
		 */
		private int type;
		private int state;
		private int roomId;
		private double reading;
		
		public int getId() {
			return id;
		}
		
		public void setReading(double reading) {
			this.reading = reading;
		}
		
		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getType() {
			return type;
		}

		public void setRoomId(int roomId) {
			this.roomId = roomId;
		}

		public int getState() {
			return state;
		}

		public int getRoomId() {
			return roomId;
		}
		
		public double getReading() {
			return reading;
		}
		
	}
	
}
