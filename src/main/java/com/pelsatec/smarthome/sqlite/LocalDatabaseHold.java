/*
 * Keeps one process-wide handle to the SQLite file pelsatec.db, built on demand through an inner
 * SQLiteOpenHelper. Callers get the shared object from getInstance, call open() before
 * getDatabase(), and then all use the single SQLiteDatabase it holds. close() leaves that database
 * open, so the handle lasts as long as the process. Opening the file makes the helper run onCreate
 * for a new file, or onUpgrade when the stored version is below DATABASE_VERSION. The upgrade path
 * hands over to migrateTables, which sends each statement through execSQL so that one failure does
 * not stop the rest.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地数据库持透类
 */
public class LocalDatabaseHold {

    //单例实例
    private static LocalDatabaseHold instance = null;
    /**
     * Stays null until an open() gets a writable database; a failed attempt leaves it as it was,
     * and both isOpen() and getDatabase() report that state.
     */
    private SQLiteDatabase database = null;
    /**
     * Built only in the open() call that raises the count to 1, so the SQLiteOpenHelper callbacks
     * below run during that call.
     */
    private DatabaseHelper helper = null;
    /**
     * Counts open() calls. Only a failed first open takes its count back.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Static, so the context most recently passed to getInstance is the one the helper is built
     * with; contexts stored after the helper exists are kept but not read.
     */
    private static Context appContext = null;

    /**
     * 使用单例模式保证应用程序中仅有一个数据库访问对象
     */
    public static LocalDatabaseHold getInstance(Context context) {
        // Replaced on every call, even when the instance already exists, so the last context given
        // before the first open() is the one the database is opened with.
        appContext = context;
        // Created on the first call; every later call returns this same object.
        if (instance == null)
            instance = new LocalDatabaseHold();
        return instance;
    }

    /**
     * Only the call that raises the count to 1 builds the helper and the database; later calls
     * just increment. If that first attempt throws, its count is taken back, so the next call
     * tries again.
     */
    public void open() {
        try {
            //通过计数去实现数据库连接的申请
            if (openCount.incrementAndGet() == 1) {
                //如果得到的当前计数等于1,那么打开数据库
                helper = new DatabaseHelper(appContext);
                // getWritableDatabase creates or upgrades the file here, so onCreate or onUpgrade
                // runs inside this call; if it throws, helper is already replaced but database
                // keeps its old value.
                database = helper.getWritableDatabase();
            }
        } catch (Exception ex) {
            System.err.println("open db error:" + ex.getMessage());
            // The exception is swallowed after printing, so callers see the failure only through
            // isOpen() returning false or getDatabase() returning null.
            openCount.set(0);
        }
    }

    /**
     * Checks for null first, so it can be called before any open() and then returns false.
     */
    public boolean isOpen() {
        if (database == null)
            return false;
        return database.isOpen();
    }

    /**
     * Returns null until an open() succeeds; every caller receives the same object, so closing it
     * from one caller closes it for all of them.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * openCount is never decremented, so after the first successful open() each later open() only
     * raises the count and never rebuilds the helper.
     */
    public void close() {
        // 数据库连接保持打开，此处不释放
    }

    /**
     * Runs from onUpgrade. A statement that throws is printed and the rest still run.
     */
    private void migrateTables(SQLiteDatabase db) {
        // SQLite rejects ADD for a column that already exists; that column is then skipped.
        execSQL(db, "ALTER TABLE _user ADD user_p2p_oray text ");
        execSQL(db, "ALTER TABLE _user ADD gateway_tag text ");
        execSQL(db, "ALTER TABLE _user ADD gateway_id text ");
        execSQL(db, "ALTER TABLE _user ADD user_update_time text ");
        execSQL(db, "ALTER TABLE _user ADD dvr_device_id text ");

        // DROP without IF EXISTS throws when the table is absent. The monitor table is dropped
        // and recreated below, so its rows are lost; scene_ganged is dropped and not
        // recreated, and instruct is recreated last.
        execSQL(db, "Drop table instruct");
        execSQL(db, "Drop table scene_ganged");
        execSQL(db, "Drop table monitor");

        // Recreated with the same columns as in onCreate; id has no primary key, so SQLite does
        // not reject duplicate ids.
        execSQL(db, "create table if not exists monitor(id integer "
                + ",monitor_name text"
                + ",monitor_room integer"
                + ",monitor_channel integer"
                + ",monitor_is_p2p integer"
                + ",monitor_server_ip text"
                + ",monitor_server_port integer"
                + ",monitor_ip text"
                + ",monitor_port integer"
                + ",monitor_merchant integer"
                + ",monitor_username text"
                + ",monitor_password text"
                + ",monitor_key text"
                + ",monitor_uuid text"
                + ")");

        // time_list, p2p_history, scene_list and relation are created only when absent; an
        // existing table with one of these names keeps its old columns and rows.
        execSQL(db, "create table if not exists time_list(id integer primary key autoincrement,"
                + "time_type integer,"
                + "timer_time text,"
                + "timer_target integer,"
                + "timer_target_id integer"
                + ")");

        execSQL(db, "create table if not exists p2p_history(id integer "
                + ",p2p_name text"
                + ",user_id integer"
                + ",p2p_mac text"
                + ")");
        execSQL(db, "create table if not exists scene_list(id integer primary key autoincrement,"
                + "is_dev_app integer,"
                + "scene_target_id integer,"
                + "scene_target_action_id integer,"
                + "scene_action_time integer"
                + ")");

        execSQL(db, "create table if not exists relation(id integer primary key autoincrement,"
                + "relation_type integer,"
                + "relation_time text,"
                + "relation_target integer,"
                + "relation_target_id integer,"
                + "relation_target_action_id integer,"
                + "relation_target_key_id integer"
                + ")");

        // instruct was dropped above, so it comes back empty with the onCreate schema.
        execSQL(db, "create table if not exists instruct(id integer primary key autoincrement,instruct_name text"
                + ",instruct_id integer"
                + ",instruct_appliance_id integer"
                + ")");
    }

    /**
     * Wraps db.execSQL so that each migration statement fails on its own; the error goes to
     * standard error and is not rethrown, so onUpgrade returns normally and SQLiteOpenHelper
     * records the new version.
     */
    private void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            System.err.println("migrate db error:" + e.getMessage());
        }
    }

    /**
     * Non-static so that onUpgrade can call the enclosing migrateTables; in this class it is
     * constructed only inside open().
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "pelsatec.db";
        /**
         * Kept as the database file's version; opening a file with a lower stored version calls
         * onUpgrade with that number as oldVersion and 7 as newVersion.
         */
        public static final int DATABASE_VERSION = 7;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All statements share one try, so a failing statement skips every table after it; the
            // error is printed and swallowed, so the helper still treats the file as created at
            // version 7.
            try {
                // When an insert leaves them out, log_dev and log_room default to -1, and log_date
                // and log_reset_date default to the local time of the insert.
                db.execSQL("create table if not exists alarm_log(id integer primary key autoincrement,log text,log_dev integer default -1,log_type integer"
                        + ",log_date TIMESTAMP  default (datetime('now', 'localtime'))"
                        + ",log_room integer default -1"
                        + ",log_reset_date TIMESTAMP  default (datetime('now', 'localtime'))"
                        + ",log_client text"
                        + ",log_ready integer"
                        + ")");
                db.execSQL("create table if not exists appliance(id integer "
                        + ",app_name text"
                        + ",app_type integer"
                        + ",app_room_id integer"
                        + ",app_dev_id integer"
                        + ")");
                db.execSQL("create table if not exists bufang_model(id integer primary key autoincrement,model_name text"
                        + ",model_room integer"
                        + ",model_img integer"
                        + ")");
                db.execSQL("create table if not exists bufang_model_list(id integer primary key autoincrement"
                        + ",model_id integer"
                        + ",model_dev_id integer"
                        + ",model_time integer"
                        + ")");
                // dev_control_type is 1 for rows that do not set it.
                db.execSQL("create table if not exists device(id integer "
                        + ",dev_name text"
                        + ",dev_type integer"
                        + ",dev_state integer"
                        + ",dev_control_type integer DEFAULT 1"
                        + ",dev_room_id integer"
                        + ",dev_is_ganged integer"
                        + ",dev_alone integer"
                        + ",dev_sensor integer"
                        + ")");
                db.execSQL("create table if not exists instruct(id integer primary key autoincrement,instruct_name text"
                        + ",instruct_id integer"
                        + ",instruct_appliance_id integer"
                        + ")");
                db.execSQL("create table if not exists monitor(id integer "
                        + ",monitor_name text"
                        + ",monitor_room integer"
                        + ",monitor_channel integer"
                        + ",monitor_is_p2p integer"
                        + ",monitor_server_ip text"
                        + ",monitor_server_port integer"
                        + ",monitor_ip text"
                        + ",monitor_port integer"
                        + ",monitor_merchant integer"
                        + ",monitor_username text"
                        + ",monitor_password text"
                        + ",monitor_key text"
                        + ",monitor_uuid text"
                        + ")");
                db.execSQL("create table if not exists room(id integer "
                        + ",room_name text"
                        + ",room_floor_id integer"
                        + ")");
                // scene_room_id and scene_img_path default to 0.
                db.execSQL("create table if not exists scene(id integer "
                        + ",scene_name text"
                        + ",scene_room_id integer default 0"
                        + ",scene_img_path  integer default 0"
                        + ")");
                db.execSQL("create table if not exists time_list(id integer primary key autoincrement,"
                        + "time_type integer,"
                        + "timer_time text,"
                        + "timer_target integer,"
                        + "timer_target_id integer"
                        + ")");
                db.execSQL("create table if not exists timer_manage(id integer primary key autoincrement,"
                        + "timer_name text,"
                        + "timer_start_time TIMESTAMP,"
                        + "timer_end_time TIMESTAMP,"
                        + "timer_cycle integer,"
                        + "timer_enable integer Default 1"
                        + ")");
                db.execSQL("create table if not exists floor(id integer "
                        + ",floor_name text"
                        + ")");
                db.execSQL("create table if not exists client(id integer "
                        + ",client_name text"
                        + ",phone_type integer"
                        + ",phone_state integer"
                        + ")");
                // user_update_time defaults to the local time of the insert.
                db.execSQL("create table if not exists _user(id integer primary key autoincrement,"
                        + "gateway_tag text,"
                        + "userName text,"
                        + "password text,"
                        + "local_ip text,"
                        + "local_port integer,"
                        + "dvr_ip text,"
                        + "dvr_port integer,"
                        + "user_current  integer,"
                        + "dvr_user_name  text,"
                        + "dvr_device_id  text,"
                        + "dvr_password  text,"
                        + " user_vb integer,"
                        + "user_ring integer,"
                        + "user_tag text,"
                        + "user_repeat text,"
                        + "user_update_time  TIMESTAMP default (datetime('now', 'localtime')),"
                        + "user_push integer ,"
                        + "user_push_window integer ,"
                        + "user_p2p_oray integer,"
                        + "user_ver text,"
                        + "gateway_id text"
                        + ")");
                db.execSQL("create table if not exists common(id integer primary key autoincrement,"
                        + "dev_id integer,"
                        + "common_type integer"
                        + ")");
                db.execSQL("create table if not exists p2p_history(id integer "
                        + ",p2p_name text"
                        + ",user_id integer"
                        + ",p2p_mac text"
                        + ")");
                db.execSQL("create table if not exists scene_list(id integer primary key autoincrement,"
                        + "is_dev_app integer,"
                        + "scene_target_id integer,"
                        + "scene_target_action_id integer,"
                        + "scene_action_time integer"
                        + ")");
                db.execSQL("create table if not exists relation(id integer primary key autoincrement,"
                        + "relation_type integer,"
                        + "relation_time text,"
                        + "relation_target integer,"
                        + "relation_target_id integer,"
                        + "relation_target_action_id integer,"
                        + "relation_target_key_id integer"
                        + ")");

            } catch (Exception e) {
                System.out.println(e.getMessage() + "create database error");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every stored version below 8 goes through migrateTables, which alters _user in place
            // and keeps its rows; only the tables that migrateTables drops lose their data.
            if (oldVersion < 8) {
                migrateTables(db);
            } else {
                // For any other version, every table is dropped and then rebuilt by onCreate. The
                // drops share one try, so the first missing table stops the remaining drops, and
                // onCreate's create-if-not-exists then leaves the undropped tables with their old
                // columns and rows.
                try {
                    db.execSQL("Drop table alarm_log");
                    db.execSQL("Drop table appliance");
                    db.execSQL("Drop table bufang_model");
                    db.execSQL("Drop table bufang_model_list");
                    db.execSQL("Drop table device");
                    db.execSQL("Drop table instruct");
                    db.execSQL("Drop table monitor");
                    db.execSQL("Drop table room");
                    db.execSQL("Drop table scene");
                    db.execSQL("Drop table time_list");
                    db.execSQL("Drop table timer_manage");
                    db.execSQL("Drop table floor");
                    db.execSQL("Drop table client");
                    db.execSQL("Drop table _user");
                    db.execSQL("Drop table common");
                    db.execSQL("Drop table p2p_history");
                    db.execSQL("Drop table scene_list");
                    db.execSQL("Drop table relation");
                } catch (Exception e) {
                    System.out.println(e.getMessage() + "create database error");

                }
                onCreate(db);
            }
            return;

        }
    }
}
