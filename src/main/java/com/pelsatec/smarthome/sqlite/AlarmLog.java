/*
 * Wraps the alarm_log table. Each method opens a fresh AlarmLogTable, does one delete, insert or
 * query, and closes it, so calls need no prior setup and hold no connection between them.
 * getAlarmLogs maps rows, highest id first, into AlarmLogInfo objects whose kind is decoded from
 * the stored log_type.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AlarmLog {
	
	private Context context;

	public AlarmLog(Context context) {
		this.context = context;
	}
	
	public void clearAlarmLogs()
	{
		AlarmLogTable table = new AlarmLogTable(context);
		table.open();
		// A null where clause and null args delete every row.
		table.deleteRows(null, null);
		table.close();
	}
	
	public void deleteAlarmLog(int id)
	{
		AlarmLogTable table = new AlarmLogTable(context);
		table.open();
		String where = "id=?";
		// The id is bound as a string argument rather than concatenated into the clause.
		String[] whereArgs = {""+id};
		table.deleteRows(where, whereArgs);
		table.close();
	}
	
	public void addAlarmLog(String log,int type,int room,long date)
	{
		AlarmLogTable table = new AlarmLogTable(context);
		table.open();
		ContentValues values = new ContentValues();
		values.put("log", log);
		values.put("log_type", type);
		values.put("log_room", room);
		values.put("log_date", date);
		// Only log, type, room and date are stored; log_reset_date and log_client are not set by
		// this insert.
		table.insertRow(null, values);
		table.close();
	}
	
	public List<AlarmLogInfo> getAlarmLogs()
	{
		List<AlarmLogInfo> alarmlogInfos = new ArrayList<AlarmLog.AlarmLogInfo>();
		AlarmLogTable table = new AlarmLogTable(context);
		table.open();
		String sql = "select * from alarm_log order by id desc";
		Cursor cursor = table.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			AlarmLogInfo alarmLogInfo = new AlarmLogInfo();
			int id = cursor.getInt(
					cursor.getColumnIndexOrThrow("id"));
			String log = cursor.getString(
					cursor.getColumnIndexOrThrow("log"));
			int kindval = cursor.getInt(
					cursor.getColumnIndexOrThrow("log_type"));
			// code is read from the id column too, so it always equals id.
			int code = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			long date = cursor.getLong(cursor.getColumnIndexOrThrow("log_date"));
			long reset_date = cursor.getLong(
					cursor.getColumnIndexOrThrow("log_reset_date"));
			String client = cursor.getString(
					cursor.getColumnIndexOrThrow("log_client"));
			alarmLogInfo.id = id;
			alarmLogInfo.log = log;
			alarmLogInfo.setKind(kindval);
			alarmLogInfo.code = code;
			alarmLogInfo.client = client;
			alarmlogInfos.add(alarmLogInfo);
		}
		cursor.close();
		table.close();
		return alarmlogInfos;
	}
	
	public static class AlarmLogInfo
	{
		public int id;
		public String log;
		private DeviceType kind;
		public int code;
		public String client;
		
		/**
		 * Only codes 8, 9, 10 and 12 set a kind: 9 gives SecurityGas and the rest give
		 * SecuritySmoke. Any other value leaves kind unchanged, which on a new object is null.
		 */
		public void setKind(int kindval) {
			switch (kindval) {
			case 8:
				this.kind = DeviceType.SecuritySmoke;
				break;
			case 9:
				this.kind = DeviceType.SecurityGas;
				break;
			case 10:
				this.kind = DeviceType.SecuritySmoke;
				break;
			case 12:
				this.kind = DeviceType.SecuritySmoke;
				break;
			default:
				break;
			}
		}
		
	}
	
}
