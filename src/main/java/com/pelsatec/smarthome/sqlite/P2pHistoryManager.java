/*
 * Keeps a per-user list of remembered P2P devices, each a name and a MAC, in p2p_history. Each
 * method makes its own P2pHistoryTable, opens it, runs one query or write, and closes it again, so
 * the methods have no call order.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class P2pHistoryManager {

    private Context context;

    public P2pHistoryManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a map from MAC to name for one user. The id is an int, so joining it into the SQL
     * gives plain digits. When two rows share a MAC, HashMap.put keeps the name from whichever row
     * the cursor reads last. No rows give an empty map.
     */
    public Map<String, String> getP2pHistory(int userId) {
        Map<String, String> p2pNames = new HashMap<>();
        P2pHistoryTable p2pHistoryTable = new P2pHistoryTable(context);
        p2pHistoryTable.open();
        Cursor cursor = p2pHistoryTable.rawQuery("select * from p2p_history where user_id=" + userId, null);
        int index_p2p_name = cursor.getColumnIndexOrThrow("p2p_name");
        int index_p2p_mac = cursor.getColumnIndexOrThrow("p2p_mac");
        while (cursor.moveToNext()) {
            String p2pName = cursor.getString(index_p2p_name);
            String p2pMac = cursor.getString(index_p2p_mac);
            p2pNames.put(p2pMac, p2pName);
        }
        cursor.close();
        p2pHistoryTable.close();
        return p2pNames;
    }

    /**
     * Deletes every row with this MAC, whichever user saved it.
     */
    public void deleteP2pHistory(String p2pMac) {
        P2pHistoryTable p2pHistoryTable = new P2pHistoryTable(context);
        p2pHistoryTable.open();
        p2pHistoryTable.deleteRows("p2p_mac=?", new String[]{p2pMac});
        p2pHistoryTable.close();
    }

    /**
     * Inserts without checking for an existing MAC, so saving the same device twice adds a second
     * row.
     */
    public void saveP2pHistory(String p2pName, String p2pMac, int userId) {
        P2pHistoryTable p2pHistoryTable = new P2pHistoryTable(context);
        p2pHistoryTable.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("p2p_name", p2pName);
        contentValues.put("p2p_mac", p2pMac);
        contentValues.put("user_id", userId);
        p2pHistoryTable.insertRow(null, contentValues);
        p2pHistoryTable.close();
    }
}
