/*
 * Maps rows of the monitor table to Monitor objects and back. getMonitors reads every column of
 * each row into a new list. saveMonitors calls deleteRows(null, null), then inserts one row per
 * Monitor built by toContentValues, renumbering ids from 1 in list order. Each method opens its
 * own MonitorTable and closes it before returning.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控设备的数据库存取
 * 
 */
public class MonitorInfo {
	/**
	 * Passed to each MonitorTable that the two public methods create.
	 */
	private Context context;
	
	public MonitorInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * 将监控对象转换为数据库行
	 */
	private ContentValues toContentValues(Monitor mon) {
		// Keys must match the monitor table's column names, the same names that getMonitors reads
		// back.
		ContentValues v = new ContentValues();
		v.put("id", mon.id);
		v.put("monitor_name", mon.name);
		v.put("monitor_room", mon.room);
		v.put("monitor_channel", mon.channel);
		v.put("monitor_is_p2p", mon.isP2p);
		v.put("monitor_key", mon.key);
		v.put("monitor_uuid", mon.uuid);
		v.put("monitor_password", mon.password);
		v.put("monitor_server_ip", mon.serverIp);
		v.put("monitor_server_port", mon.serverPort);
		v.put("monitor_username", mon.username);
		v.put("monitor_ip", mon.ip);
		v.put("monitor_port", mon.port);
		v.put("monitor_merchant", mon.merchant);

		return v;
	}
	
	/**
	 * 从数据库中获取所有的monitoring设备
	 */
	public List<Monitor> getMonitors() {
		System.out.println(System.currentTimeMillis()+"---"+Thread.currentThread().getId()+"--"+Thread.currentThread().getName()+"-"+ android.os.Process.myPid());
		List<Monitor> monitors = new ArrayList<Monitor>();
		
		MonitorTable monitorTable = new MonitorTable(context);
		
		monitorTable.open();
		
		Cursor c = monitorTable.rawQuery("select * from monitor", null);
		
		// getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is missing
		// from the monitor table.
		int idIdx = c.getColumnIndexOrThrow("id");
		int monitorNameIdx = c.getColumnIndexOrThrow("monitor_name");
		int monitorRoomIdx = c.getColumnIndexOrThrow("monitor_room");
		int monitorChannelIdx = c.getColumnIndexOrThrow("monitor_channel");
		int monitorIsP2pIdx = c.getColumnIndexOrThrow("monitor_is_p2p");
		int monitorKeysIdx = c.getColumnIndexOrThrow("monitor_key");
		int monitorUuidIdx = c.getColumnIndexOrThrow("monitor_uuid");
		
		int monitorPassIdx = c.getColumnIndexOrThrow("monitor_password");
		int monitorServerIpIdx = c.getColumnIndexOrThrow("monitor_server_ip");
		int monitorServerPortIdx = c.getColumnIndexOrThrow("monitor_server_port");
		int monitorUserIdx = c.getColumnIndexOrThrow("monitor_username");
		// monitor_ip and monitor_port are separate from the server address columns above.
		int monitorIpIdx = c.getColumnIndexOrThrow("monitor_ip");
		int monitorPortIdx = c.getColumnIndexOrThrow("monitor_port");
		int monitorMerchantIdx = c.getColumnIndexOrThrow("monitor_merchant");
		// The query has no ORDER BY, so rows come back in the order SQLite returns them; an empty
		// table yields an empty list.
		while (c.moveToNext()) {
			Monitor mon = new Monitor();
			// For a NULL column, getInt returns 0 and getString returns null.
			mon.id =  c.getInt(idIdx);
			mon.name =  c.getString(monitorNameIdx);
			mon.room =  c.getInt(monitorRoomIdx);
			mon.channel =  c.getInt(monitorChannelIdx);
			mon.isP2p =  c.getInt(monitorIsP2pIdx);
			mon.key =  c.getString(monitorKeysIdx);
			mon.uuid =  c.getString(monitorUuidIdx);
			mon.serverIp =  c.getString(monitorServerIpIdx);
			mon.password =  c.getString(monitorPassIdx);
			mon.serverPort =  c.getInt(monitorServerPortIdx);
			mon.username =  c.getString(monitorUserIdx);
			mon.ip =  c.getString(monitorIpIdx);
			mon.port =  c.getInt(monitorPortIdx);
			mon.merchant =  c.getInt(monitorMerchantIdx);
			
			monitors.add(mon);
		}
		
		// Closes the cursor before the table that produced it.
		c.close();
		monitorTable.close();
		
		return monitors;
	}
	
	/**
	 * 将监控信息持久化到数据库
	 * @param monitors
	 */
	public void saveMonitors(List<Monitor> monitors) {		
		MonitorTable monitorTable = new MonitorTable(context);
		
		monitorTable.open();
		monitorTable.deleteRows(null, null);
		
		List<ContentValues> values = new ArrayList<ContentValues>();
		// Ids are overwritten on the caller's own objects, not only in the rows: three monitors
		// become 1, 2 and 3 whatever ids they held before.
		for(Monitor mon : monitors) {
			// the id (getId) is the camera's place in the gateway's list, from 1
			mon.id = values.size() + 1;
			values.add(toContentValues(mon));
		}
		
		// All rows are handed to a single insertRows call after the loop.
		monitorTable.insertRows(null, values);
		monitorTable.close();
	}
	
	/**
	 * Plain holder whose private fields getMonitors, saveMonitors and toContentValues read and
	 * write directly; ip starts as an empty string, while the other string fields start as null.
	 */
	public static class Monitor {
		private int id;
		private String name;
		private int room;
		private int channel;
		private int isP2p;
		private String key;
		private String uuid;
		       
		private String serverIp;
		private int serverPort;
		private String username;
		private String password;
		private String ip = "";
		private int port;
		private int merchant;
		
		
		/**
		 * Has no setter; the value comes from the table or from the renumbering in saveMonitors.
		 */
		public int getId() {
			return id;
		}
		public void setRoom(int room) {
			this.room = room;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setChannel(int channel) {
			this.channel = channel;
		}
		public void setServerIp(String serverIp) {
			this.serverIp = serverIp;
		}
		public int getRoom() {
			return room;
		}
		public void setIsP2p(int isP2p) {
			this.isP2p = isP2p;
		}
		
		public void setUsername(String username) {
			this.username = username;
		}
				
		public int getChannel() {
			return channel;
		}
		public void setServerPort(int serverPort) {
			this.serverPort = serverPort;
		}
		
		public void setPassword(String password) {
			this.password = password;
		}
				
		public int getIsP2p() {
			return isP2p;
		}
		
		public void setPort(int port) {
			this.port = port;
		}
		public void setKey(String key) {
			this.key = key;
		}
		
		public String getServerIp() {
			return serverIp;
		}
		
		public void setMerchant(int merchant) {
			this.merchant = merchant;
		}
		
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		
		public int getServerPort() {
			return serverPort;
		}
		
		public void setIp(String ip) {
			this.ip = ip;
		}
		
		public String getUsername() {
			return username;
		}
		
		public String getPassword() {
			return password;
		}
		
		public String getKey() {
			return key;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getIp() {
			return ip;
		}
		
		public int getPort() {
			return port;
		}
		
		public int getMerchant() {
			return merchant;
		}
		
		/**
		 * Returns the name, so a monitor with no name gives null.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
