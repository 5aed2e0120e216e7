/*
 * Reads and writes stored logins in the _user table. Each public method opens a fresh UserTable,
 * runs its statements and closes it. The user_current column marks the active login:
 * resetCurrentUser clears it on all rows before setCurrentUser, saveLocalUser or saveUser sets it
 * again. The user_p2p_oray column splits LAN logins (0, matched by IP and port) from remote logins
 * (1, matched by user name). queryUsers turns result rows into SessionUser objects.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    private Context context;

    public UserInfo(Context context) {
        this.context = context;
    }

    /**
     * A null where clause and null arguments update every row, so all users lose the mark. Callers
     * must run this before setting the mark, or it would wipe their own choice.
     */
    private void resetCurrentUser(UserTable userTable) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_current", 0);
        userTable.updateRows(null, null, contentValues);
    }

    public List<SessionUser> getAllUsers() {
        // Sorting user_current in descending order puts rows marked 1 before rows marked 0, so the
        // current login comes first.
        String sql = "select * from _user order by user_current desc";
        return queryUsers(sql);
    }

    public List<SessionUser> getLanUsers() {
        // LAN logins only, most recently used first; setCurrentUser and both save methods refresh
        // user_update_time.
        String sql = "select * from _user where user_p2p_oray=0  order by user_update_time desc";
        return queryUsers(sql);
    }

    public List<SessionUser> getP2pUsers() {
        // Remote logins only, with the same recency order as getLanUsers.
        String sql = "select * from _user where user_p2p_oray=1 order by user_update_time desc";
        return queryUsers(sql);
    }

    /**
     * Builds one SessionUser per row, in cursor order; an empty result gives an empty list.
     * getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any listed column,
     * so the SQL must return every column of _user, as select * does.
     */
    private List<SessionUser> queryUsers(String sql) {
        List<SessionUser> localUsers = new ArrayList<>();
        UserTable userTable = new UserTable(context);
        userTable.open();
        Cursor cursor = userTable.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SessionUser sessionUser = new SessionUser();
            sessionUser.userId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            sessionUser.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            sessionUser.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            sessionUser.localIp = cursor.getString(cursor.getColumnIndexOrThrow("local_ip"));
            sessionUser.localPort = cursor.getInt(cursor.getColumnIndexOrThrow("local_port"));
            sessionUser.gatewayTag = cursor.getString(cursor.getColumnIndexOrThrow("gateway_tag"));
            sessionUser.dvrIp = cursor.getString(cursor.getColumnIndexOrThrow("dvr_ip"));
            sessionUser.dvrPort = cursor.getInt(cursor.getColumnIndexOrThrow("dvr_port"));
            sessionUser.userCurrent = cursor.getInt(cursor.getColumnIndexOrThrow("user_current"));
            sessionUser.dvrUserName = cursor.getString(cursor.getColumnIndexOrThrow("dvr_user_name"));
            sessionUser.dvrPassword = cursor.getString(cursor.getColumnIndexOrThrow("dvr_password"));
            sessionUser.dvrDeviceId = cursor.getString(cursor.getColumnIndexOrThrow("dvr_device_id"));
            sessionUser.userTag = cursor.getString(cursor.getColumnIndexOrThrow("user_tag"));
            sessionUser.userVb = cursor.getInt(cursor.getColumnIndexOrThrow("user_vb"));
            sessionUser.userRing = cursor.getInt(cursor.getColumnIndexOrThrow("user_ring"));
            sessionUser.userPush = cursor.getInt(cursor.getColumnIndexOrThrow("user_push"));
            sessionUser.userPushWindow = cursor.getInt(cursor.getColumnIndexOrThrow("user_push_window"));
            sessionUser.userVer = cursor.getString(cursor.getColumnIndexOrThrow("user_ver"));
            sessionUser.gatewayId = cursor.getString(cursor.getColumnIndexOrThrow("gateway_id"));
            sessionUser.userP2pOray = cursor.getInt(cursor.getColumnIndexOrThrow("user_p2p_oray"));
            sessionUser.userUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("user_update_time"));
            localUsers.add(sessionUser);
        }
        cursor.close();
        userTable.close();
        return localUsers;
    }

    /**
     * Clears every mark and then sets it on the row with this id, also stamping the time so that
     * row moves to the front of its list. The id becomes a string because bind arguments are
     * strings. If no row has this id, no user stays marked.
     */
    public void setCurrentUser(int userId) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        resetCurrentUser(userTable);
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_current", 1);
        contentValues.put("user_update_time", System.currentTimeMillis());
        userTable.updateRows("id=?", new String[]{userId + ""}, contentValues);
        userTable.close();
    }


    /**
     * Overwrites only these four setting columns of one user; the id, login and gateway columns
     * stay as they are.
     */
    public void updateUserSettings(int vbOn, int ringOn, int pushOn, int pushWindow, int userId) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_vb", vbOn);
        contentValues.put("user_ring", ringOn);
        contentValues.put("user_push", pushOn);
        contentValues.put("user_push_window", pushWindow);
        userTable.updateRows("id=?", new String[]{userId + ""}, contentValues);
        userTable.close();
    }

    /**
     * Matches on the tag value, not on id, so every user holding this tag has it replaced with an
     * empty string.
     */
    public void clearGatewayTag(String gatewayTag) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("gateway_tag", "");
        userTable.updateRows("gateway_tag=?", new String[]{gatewayTag}, contentValues);
        userTable.close();
    }

    public void setGatewayTag(String gatewayTag, int userId) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("gateway_tag", gatewayTag);
        userTable.updateRows("id=?", new String[]{userId + ""}, contentValues);
        userTable.close();
    }

    public void saveLocalUser(String ip, int port, String mac) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        resetCurrentUser(userTable);
        ContentValues values = new ContentValues();
        values.put("local_ip", ip);
        values.put("local_port", port);
        values.put("gateway_id", mac);
        values.put("user_p2p_oray", 0);
        values.put("user_current", 1);
        values.put("user_vb", 1);
        values.put("user_ring", 1);
        values.put("user_update_time", System.currentTimeMillis());
        userTable.insertOrUpdate("local_ip=? and local_port=?", new String[]{ip, port + ""}, values);
        userTable.close();
    }

    /**
     * Same flow as saveLocalUser but for a remote login matched by user name, with user_p2p_oray 1
     * so it appears in getP2pUsers. An existing row has its password and gateway_id overwritten.
     */
    public void saveUser(String userName, String password, String mac) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        resetCurrentUser(userTable);
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("password", password);
        values.put("gateway_id", mac);
        values.put("user_p2p_oray", 1);
        values.put("user_current", 1);
        values.put("user_vb", 1);
        values.put("user_ring", 1);
        values.put("user_update_time", System.currentTimeMillis());
        userTable.insertOrUpdate("userName=?", new String[]{userName}, values);
        userTable.close();
    }

    /**
     * Removes only the _user row with this id.
     */
    public void deleteUser(int userId) {
        UserTable userTable = new UserTable(context);
        userTable.open();
        userTable.deleteRows("id=?", new String[]{userId + ""});
        userTable.close();
    }


    /**
     * Plain holder filled by queryUsers, one field per _user column. Some fields are public, and
     * the rest are reached through getters or set only from the outer class. It implements
     * Serializable, so it can be written with Java serialization.
     */
    public static class SessionUser implements Serializable {

        public int userId;
        private String userName;
        private String password;
        private String localIp;
        private int localPort;
        private String dvrIp;
        private int dvrPort;
        private int userCurrent;
        private String dvrUserName;
        private String dvrPassword;
        private String dvrDeviceId;
        private String gatewayTag;
        private String gatewayId;
        public int userVb;
        public int userRing;
        public int userPush;
        public int userPushWindow;
        private String userTag;
        public String userVer;
        public int userP2pOray;
        public long userUpdateTime;

        public String getGatewayTag() {
            return gatewayTag;
        }

        public void setGatewayTag(String gatewayTag) {
            this.gatewayTag = gatewayTag;
        }

        public String getGatewayId() {
            return gatewayId;
        }

        public void setUserTag(String userTag) {
            this.userTag = userTag;
        }

        public int getUserP2pOray() {
            return userP2pOray;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }

        public String getLocalIp() {
            return localIp;
        }

        public int getLocalPort() {
            return localPort;
        }

        public int getUserCurrent() {
            return userCurrent;
        }

        /**
         * Returns only the user name, which is null when that column was NULL in the row.
         */
        @Override
        public String toString() {
            return userName;
        }
    }
}
