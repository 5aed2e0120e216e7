/*
 * Manages the common table, whose rows pair a dev_id with a common_type. Those rows are resolved
 * against floor, room and scene objects the caller has already loaded instead of querying their
 * tables. updateCommonType writes through insertOrUpdate matched on dev_id, and deleteCommon
 * removes rows by dev_id and type. The two getters split rows by type: type 4 goes to
 * getCommonScenes, every other type to getCommonDevices.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CommonInfo {

	private Context context;

	public CommonInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns a mixed list of Device and Appliance objects ordered by common_type, so callers must
	 * check each element's class. Every row but scenes' is read; scenes use type 4 and come from
	 * getCommonScenes.
	 */
	public List<Object> getCommonDevices(List<FloorInfo.Floor> floors)
	{
		List<Object> commons = new ArrayList<Object>();
		CommonTable table = new CommonTable(context);
		table.open();
		String sql = "select * from common where common_type <>4 order by common_type";
		Cursor cursor = table.rawQuery(sql, null);
		int idIndex = cursor.getColumnIndexOrThrow("id");
		int devIdIndex = cursor.getColumnIndexOrThrow("dev_id");
		int typeIndex = cursor.getColumnIndexOrThrow("common_type");
		while (cursor.moveToNext()) {
			Common common = new Common();
			int id = cursor.getInt(idIndex);
			int devId = cursor.getInt(devIdIndex);
			int type = cursor.getInt(typeIndex);

			common.setId(id);
			common.setDevId(devId);
			common.setType(type);
			// resolve the stored id against the matching list of each room
			switch (common.getType()) {
			// Types 17 to 22 search room.devices; only these also set common.device, though the
			// Common object itself is not returned.
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				for(FloorInfo.Floor floor : floors)
				{
					for(RoomInfo.Room room : floor.rooms)
					{
						for(DeviceInfo.Device device : room.devices)
						{
							if(common.getDevId() == device.getId())
							{
								common.device = device;
								commons.add(device);
								// break leaves only the device loop of the current room while the
								// outer loops continue, so a devId found in several rooms is added
								// once per room.
								break;
							}
						}
					}
				}
				break;
			// Type 3 searches room.appliances; ids are compared only within the list for the row's
			// type, so a device and an appliance sharing an id are not confused.
			case 3:
				for(FloorInfo.Floor floor : floors)
				{
					for(RoomInfo.Room room : floor.rooms)
					{
						for(ApplianceInfo.Appliance appliance : room.appliances)
						{
							if(common.getDevId() == appliance.getId())
							{
								commons.add(appliance);
								break;
							}
						}
					}
				}
				break;
			// Types 33 and 34 search room.sensorDevices.
			case 33:
			case 34:
				for(FloorInfo.Floor floor : floors)
				{
					for(RoomInfo.Room room : floor.rooms)
					{
						for(DeviceInfo.Device device : room.sensorDevices)
						{
							if(common.getDevId() == device.getId())
							{
								commons.add(device);
								break;
							}
						}
					}
				}
				break;
			// Type 49 searches room.controllerDevices.
			case 49:
				for(FloorInfo.Floor floor : floors)
				{
					for(RoomInfo.Room room : floor.rooms)
					{
						for(DeviceInfo.Device device : room.controllerDevices)
						{
							if(common.getDevId() == device.getId())
							{
								commons.add(device);
								break;
							}
						}
					}
				}
				break;
			// Any other type, or an id with no match, adds nothing, so the result can be shorter
			// than the row count.
			default:
				break;
			}
		}
		cursor.close();
		table.close();
		return commons;
	}
	
	public void updateCommonType(int devId,int type)
	{
		CommonTable table = new CommonTable(context);
		table.open();
		ContentValues values = new ContentValues();
		values.put("dev_id", devId);
		values.put("common_type", type);
		// The where clause matches on dev_id only, not on type.
		String where = "dev_id=?";
		String[] whereArgs = {"" + devId};
		table.insertOrUpdate(where, whereArgs, values);
		table.close();
	}
	
	public List<SceneInfo.Scene> getCommonScenes(List<SceneInfo.Scene> scenes)
	{
		List<SceneInfo.Scene> commonScenes = new ArrayList<SceneInfo.Scene>();
		CommonTable table = new CommonTable(context);
		table.open();
		String sql = "select * from common where common_type=4";
		Cursor cursor = table.rawQuery(sql, null);
		// For type-4 rows the scene id is read from dev_id, not from id.
		int idIndex = cursor.getColumnIndexOrThrow("dev_id");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(idIndex);
			for(SceneInfo.Scene scene : scenes)
			{
				if(id == scene.getId())
				{
					commonScenes.add(scene);
					// Scenes are added in cursor order, one per matching row; a row with no
					// matching scene is skipped.
					break;
				}
			}
		}
		cursor.close();
		table.close();
		return commonScenes;
	}
	
	public void deleteCommon(int devId,int type)
	{
		CommonTable table = new CommonTable(context);
		table.open();
		String where = "dev_id=? and common_type=?";
		// Both dev_id and common_type must match, so rows with the same id under other types are
		// kept.
		String[] whereArgs = {"" + devId, "" + type};
		table.deleteRows(where, whereArgs);
		table.close();
	}
	
	public static class Common
	{
		private int id;
		private int type;
		private int devId;
		/**
		 * Set only for types 17 to 22 during getCommonDevices.
		 */
		public DeviceInfo.Device device;
		
		public int getDevId() {
			return devId;
		}
		public void setId(int id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}
		public void setDevId(int devId) {
			this.devId = devId;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
	
}
