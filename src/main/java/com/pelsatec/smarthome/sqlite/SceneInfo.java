/*
 * Loads and stores Scene rows in the scene table. getScenes reads the id, name, room id and image
 * value of every row. saveScenes calls deleteRows(null, null), then inserts one row per Scene with
 * the caller's ids unchanged. Each call opens and closes its own SceneTable.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneInfo {
	private Context context;
	
	public SceneInfo(Context context) {
		this.context = context;
	}
	
	public List<Scene> getScenes() {
		List<Scene> scenes = new ArrayList<Scene>();
		
		SceneTable table = new SceneTable(this.context);
		
		table.open();
		
		Cursor c = table.rawQuery("select * from scene", null);
		int idIdx = c.getColumnIndexOrThrow("id");
		int nameIdx = c.getColumnIndexOrThrow("scene_name");
		int roomIdx = c.getColumnIndexOrThrow("scene_room_id");
		int imgIdx = c.getColumnIndexOrThrow("scene_img_path");
		
		while (c.moveToNext()) {
			Scene scene = new Scene();
			
			// A NULL column reads as 0, the same value the onCreate schema gives room and image by
			// default.
			scene.id = c.getInt(idIdx);
			scene.name = c.getString(nameIdx);
			scene.roomId = c.getInt(roomIdx);
			scene.imgPath = c.getInt(imgIdx);
			
			scenes.add(scene);
		}
		c.close();
		table.close();
		
		return scenes;
	}
	
	public void saveScenes(List<Scene> scenes) {
		SceneTable table = new SceneTable(this.context);
		table.open();
		
		table.deleteRows(null, null);
		
		List<ContentValues> values = new ArrayList<ContentValues>();
		
		// Ids are written as given; the scene table's id has no primary key, so SQLite stores
		// duplicate ids without complaint.
		for(Scene scene:scenes) {
			ContentValues value = new ContentValues();
			
			value.put("id", scene.id);
			value.put("scene_name", scene.name);
			value.put("scene_room_id", scene.roomId);
			value.put("scene_img_path", scene.imgPath);
			
			values.add(value);
		}
		
		table.insertRows(null, values);
		
		table.close();
	}
	
	/**
	 * Serializable, so whole instances can be passed wherever Java serialization is used; imgPath
	 * is an int, matching the integer scene_img_path column.
	 */
	public static class Scene implements Serializable {
		private int id;
		private String name;
		private int roomId;
		private int imgPath;
		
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
	}
}
