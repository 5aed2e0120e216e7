/*
 * Maps timer_manage rows to TimeManage objects. getTimeManages reads the id, name and enable flag
 * of each row. saveTimeManages calls deleteRows(null, null), then writes only id and name, so each
 * saved row takes the column defaults: timer_enable is 1 and the remaining columns are null. A
 * saved row therefore reads back as enabled.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeManageInfo {
	private Context context;

	public TimeManageInfo(Context context) {
		this.context = context;
	}

	public List<TimeManage> getTimeManages() {
		List<TimeManage> manages = new ArrayList<TimeManage>();

		TimerManageTable table = new TimerManageTable(this.context);
		table.open();

		Cursor c = table.rawQuery("select * from timer_manage", null);

		int idIdx = c.getColumnIndexOrThrow("id");
		int nameIdx = c.getColumnIndexOrThrow("timer_name");
		int startTimeIdx = c.getColumnIndexOrThrow("timer_start_time");
		int endTimeIdx = c.getColumnIndexOrThrow("timer_end_time");
		int enableIdx = c.getColumnIndexOrThrow("timer_enable");

		while (c.moveToNext()) {
			TimeManage manage = new TimeManage();

			manage.id = c.getInt(idIdx);
			manage.name = c.getString(nameIdx);
			// A NULL timer_enable reads as 0, which setEnabled turns into false.
			manage.setEnabled(c.getInt(enableIdx));

			manages.add(manage);
		}
		c.close();
		table.close();

		return manages;
	}

	public void saveTimeManages(List<TimeManage> timeManages) {
		TimerManageTable table = new TimerManageTable(context);
		table.open();

		table.deleteRows(null, null);

		List<ContentValues> values = new ArrayList<ContentValues>();

		for (TimeManage manage : timeManages) {
			ContentValues value = new ContentValues();

			value.put("id", manage.id);
			value.put("timer_name", manage.name);

			values.add(value);
		}

		table.insertRows(null, values);

		table.close();
	}

	public static class TimeManage implements Serializable {
		private int id;
		private String name;
		private boolean enabled;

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

		/**
		 * Only the value 1 means enabled; for example, 0, 2 or -1 all give false.
		 */
		public void setEnabled(int enabled) {
			if (enabled == 1) {
				this.enabled = true;
			} else {
				this.enabled = false;
			}
		}

		public boolean isEnabled() {
			return enabled;
		}
	}
}
