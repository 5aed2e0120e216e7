/*
 * Reads and writes security alarm models kept in the bufang_model table. getAlarmModels returns
 * every row as a SecurityAlarm ordered by id. saveAlarmModels calls deleteRows(null, null), then
 * inserts one row per model from its id, name, room and image value. Each call opens and closes
 * its own BufangModelTable.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SecurityAlarmModelInfo {
	private Context context;
	
	public SecurityAlarmModelInfo(Context context) {
		this.context = context;
	}
	
	public List<SecurityAlarm> getAlarmModels() {
		List<SecurityAlarm> alarmModels = new ArrayList<SecurityAlarm>();
		
		BufangModelTable table = new BufangModelTable(context);
		table.open();
		
		// Ordered by id, so the returned list follows ascending ids.
		Cursor c = table.rawQuery("select * from bufang_model order by id", null);
		
		int idIdx = c.getColumnIndexOrThrow("id");
		int nameIdx = c.getColumnIndexOrThrow("model_name");
		int roomIdx = c.getColumnIndexOrThrow("model_room");
		int imgIdx = c.getColumnIndexOrThrow("model_img");
		
		while(c.moveToNext()) {
			SecurityAlarm alarm = new SecurityAlarm();
			
			alarm.id = c.getInt(idIdx);
			alarm.name = c.getString(nameIdx);
			alarm.roomId = c.getInt(roomIdx);
			alarm.imgPath = c.getInt(imgIdx);
			
			alarmModels.add(alarm);
		}
		c.close();
		table.close();
		
		return alarmModels;
	}
	
	public void saveAlarmModels(List<SecurityAlarm> models) {
		BufangModelTable table = new BufangModelTable(context);
		table.open();
		
		table.deleteRows(null, null);
		
		List<ContentValues> values = new ArrayList<ContentValues>();
		
		for(SecurityAlarm alarm:models) {
			ContentValues value = new ContentValues();
			
			// id is the table's autoincrement primary key, so the explicit ids given here are
			// kept, and two models with the same id break that key.
			value.put("id", alarm.id);
			value.put("model_name", alarm.name);
			value.put("model_room", alarm.roomId);
			value.put("model_img", alarm.imgPath);
			
			values.add(value);
		}
		
		table.insertRows(null, values);
		
		table.close();
	}
	
	/**
	 * extra lives only in memory; neither method in this class stores or loads it.
	 */
	public static class SecurityAlarm {
		private int id;
		private String name;
		private int roomId;
		private int imgPath;
		private int extra;
		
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
		
		public void setImgPath(int imgPath) {
			this.imgPath = imgPath;
		}
		
		public int getImgPath() {
			return imgPath;
		}
		
		public void setExtra(int extra) {
			this.extra = extra;
		}
		
		public int getExtra() {
			return extra;
		}
	}
}
