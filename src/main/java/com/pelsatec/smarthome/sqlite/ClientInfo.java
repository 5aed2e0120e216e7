/*
 * Maps the client table to Client objects. getClients reads every row in the order the query
 * returns them. saveClients deletes all rows before inserting the given list, so the table then
 * holds exactly that list.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClientInfo {

	private Context context;

	public ClientInfo(Context context) {
		this.context = context;
	}
	
	public List<Client> getClients()
	{
		List<Client> clients = new ArrayList<ClientInfo.Client>();
		ClientTable table = new ClientTable(context);
		table.open();
		String sql = "select * from client";
		Cursor cursor = table.rawQuery(sql, null);
		// Indexes are resolved once, so a missing column throws before any row is read.
		int idIndex = cursor.getColumnIndexOrThrow("id");
		int clientnameIndex = cursor.getColumnIndexOrThrow("client_name");
		int phoneTypeIndex = cursor.getColumnIndexOrThrow("phone_type");
		int phonestateIndex = cursor.getColumnIndexOrThrow("phone_state");
		while (cursor.moveToNext()) {
			Client client = new Client();
			int id = cursor.getInt(idIndex);
			String name = cursor.getString(clientnameIndex);
			int phoneType = cursor.getInt(phoneTypeIndex);
			int phonestate = cursor.getInt(phonestateIndex);

			client.id = id;
			client.name = name;
			client.phoneType = phoneType;
			client.phoneState = phonestate;
			clients.add(client);
		}
		cursor.close();
		table.close();
		return clients;
	}
	
	public void saveClients(List<Client> clients)
	{
		ClientTable table = new ClientTable(context);
		table.open();
		// This is a full replace, so an empty list clears the table.
		table.deleteRows(null, null);
		List<ContentValues> valueses = new ArrayList<ContentValues>();
		for (Client client : clients) {
			ContentValues values  = new ContentValues();
			values.put("id", client.id);
			values.put("client_name", client.name);
			values.put("phone_type", client.phoneType);
			values.put("phone_state", client.phoneState);
			valueses.add(values);
		}
		table.insertRows(null, valueses);
		table.close();
	}
	
	/**
	 * Plain data holder whose four fields match the four columns read and written above.
	 */
	public static class Client
	{
		public int id;
		public String name;
		public int phoneType;
		public int phoneState;
	}
	
}
