/*
 * Builds the floor hierarchy. getFloors loads every room first and attaches each room to the floor
 * whose id equals its floorId. saveFloors replaces the floor table's rows, writing only id and
 * name.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FloorInfo {

	private Context context;

	public FloorInfo(Context context) {
		this.context = context;
	}
	
	public List<Floor> getFloors()
	{
		List<Floor> floors = new ArrayList<Floor>();
		
		List<RoomInfo.Room> rooms = new RoomInfo(context).getRooms();
		FloorTable table = new FloorTable(context);
		table.open();
		Cursor cursor = table.rawQuery("select * from floor", null);
		int idIndex = cursor.getColumnIndexOrThrow("id");
		int floornameIndex = cursor.getColumnIndexOrThrow("floor_name");
		while(cursor.moveToNext())
		{
			Floor floor = new Floor();
			int id = cursor.getInt(idIndex);
			String name = cursor.getString(floornameIndex);
			floor.id = id;
			floor.name = name;
			// Each floor scans the whole room list, so the cost grows with floors times rooms; a
			// room whose floorId matches no floor is left out of the result.
			for(RoomInfo.Room room : rooms)
			{
				if(room.floorId == floor.id)
				{
					floor.rooms.add(room);
				}
			}
			floors.add(floor);
		}
		cursor.close();
		table.close();
		return floors;
	}
	
	public void saveFloors(List<Floor> floors)
	{
		FloorTable table = new FloorTable(context);
		table.open();
		table.deleteRows(null, null);
		List<ContentValues> valueses = new ArrayList<ContentValues>();
		for(Floor floor : floors)
		{
			ContentValues values = new ContentValues();
			values.put("id", floor.id);
			// Rooms are not saved here; only the floor rows change.
			values.put("floor_name", floor.name);
			valueses.add(values);
		}
		table.insertRows(null, valueses);
		table.close();
	}
	
	public static class Floor
	{
		
		public int id;
		public String name;
		public List<RoomInfo.Room> rooms = new ArrayList<RoomInfo.Room>();
		
	}
	
}
