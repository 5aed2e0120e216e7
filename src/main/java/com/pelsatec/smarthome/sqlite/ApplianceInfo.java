/*
 * Reads and writes the appliance table, converting between rows and Appliance objects.
 * getAppliances returns rows ordered by room id and passes app_type through setType.
 * saveAppliances replaces the whole table with the given list. Saving writes the DeviceType
 * ordinal as app_type, while reading hands the stored number to setType, which maps codes 22 to 26
 * and 30 to 32.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceInfo {

	private Context context;

	public ApplianceInfo(Context context) {
		this.context = context;
	}
	
	public List<Appliance> getAppliances()
	{
		List<Appliance> appliances = new ArrayList<ApplianceInfo.Appliance>();
		ApplianceTable table = new ApplianceTable(context);
		table.open();
		String sql = "select * from appliance order by app_room_id";
		Cursor cursor = table.rawQuery(sql, null);
		// Column indexes are looked up once before the loop, so a missing column throws
		// IllegalArgumentException before any row is read.
		int idIndex = cursor.getColumnIndexOrThrow("id");
		int appnameIndex = cursor.getColumnIndexOrThrow("app_name");
		int apptypeIndex = cursor.getColumnIndexOrThrow("app_type");
		int roomIdIndex = cursor.getColumnIndexOrThrow("app_room_id");
		int devIdIndex = cursor.getColumnIndexOrThrow("app_dev_id");
		while (cursor.moveToNext()) {
			Appliance appliance = new Appliance();
			int id = cursor.getInt(idIndex);
			String name = cursor.getString(appnameIndex);
			int type = cursor.getInt(apptypeIndex);
			int roomId = cursor.getInt(roomIdIndex);
			int devId = cursor.getInt(devIdIndex);

			appliance.id = id;
			appliance.name = name;
			// setType turns the stored number into a DeviceType, falling back to Other.
			appliance.setType(type);
			appliance.roomId = roomId;
			appliance.devId = devId;
			appliances.add(appliance);
		}
		cursor.close();
		table.close();
		return appliances;
	}
	
	public void saveAppliances(List<Appliance> appliances)
	{
		ApplianceTable table = new ApplianceTable(context);
		table.open();
		// Every existing row is deleted before the insert, so afterwards the table holds only the
		// given appliances; an empty list leaves it empty.
		table.deleteRows(null, null);
		List<ContentValues> valueses = new ArrayList<ContentValues>();
		for (Appliance appliance : appliances) {
			ContentValues values  = new ContentValues();
			values.put("id", appliance.id);
			values.put("app_name", appliance.name);
			// getType() must be non-null here; an Appliance whose setType was never called has a
			// null type, and ordinal() throws NullPointerException.
			values.put("app_type", appliance.getType().ordinal());
			// devId, value, status and mode are not written.
			values.put("app_room_id", appliance.roomId);
			valueses.add(values);
		}
		table.insertRows(null, valueses);
		table.close();
	}
	
	/**
	 * value, status and mode are not read or written by this class's queries and are set only
	 * through their setters.
	 */
	public static class Appliance implements Serializable
	{
		private int id;
		private String name;
		private int roomId;
		private DeviceType type;
		private int value;
		private int status;
		private int mode;
		private int devId;
		
		public int getId() {
			return id;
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
		public void setRoomId(int roomId) {
			this.roomId = roomId;
		}
		public int getRoomId() {
			return roomId;
		}
		public void setValue(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public int getStatus() {
			return status;
		}
		public void setMode(int mode) {
			this.mode = mode;
		}
		public int getMode() {
			return mode;
		}
		
		/**
		 * Example: 24 gives ElectricalTV, while 27, 28, 29 or any unlisted code gives Other.
		 */
		public void setType(int typeval) {
			switch (typeval) {
				case 22:
					this.type = DeviceType.ElectricalKT;
					break;
				case 23:
					this.type = DeviceType.ElectricalDVD;
					break;
				case 24:
					this.type = DeviceType.ElectricalTV;
					break;
				case 25:
					this.type = DeviceType.ElectricalBM;
					break;
				case 26:
					this.type = DeviceType.ElectricalOHP;
					break;
				case 30:
					this.type = DeviceType.FAN;
					break;
				case 31:
					this.type = DeviceType.PURIFIER;
					break;
				case 32:
					this.type = DeviceType.HOODS;
					break;
				default:
					this.type = DeviceType.Other;
					break;
			}
		}
		
		public DeviceType getType() {
			return type;
		}
		
	}
	
}
