/*
 * Shared SQLite access for the per-table helper classes, where each subclass supplies only a table
 * name through getTableName. open must run before any other call, because every query and write
 * goes through the static database handle, which open fills from a LocalDatabaseHold. The query
 * methods narrow into queryColumns. Each write runs inside its own transaction and reports failure
 * as false instead of throwing.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseTable {
    /**
     * Static, so it is shared by every table object: opening any one of them sets the handle for
     * all.
     */
    public static SQLiteDatabase database;
    private LocalDatabaseHold databaseHold;

    public abstract String getTableName();

    public BaseTable(Context context) {
        databaseHold = LocalDatabaseHold.getInstance(context);
    }

    /**
     * queryRows calls this, this calls queryWhereOrdered, and that calls queryColumns with null
     * columns (all columns) and a null limit (no limit).
     */
    public Cursor queryWhere(String selection, String[] selectionArgs, String orderBy) {
        return queryWhereOrdered(selection, selectionArgs, orderBy, null);
    }

    public Cursor queryWhereOrdered(String selection, String[] selectionArgs, String orderBy, String limit) {
        return queryColumns(null, selection, selectionArgs, orderBy, limit);
    }

    public Cursor queryColumns(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        // Passes null for groupBy and having, so callers cannot group rows.
        return database.query(this.getTableName(), columns, selection, selectionArgs, null, null, orderBy, limit);
    }




    public void open() {
        if (databaseHold != null) {
            if (!databaseHold.isOpen()) {// 判断数据库是否打开，未打开，则进行重新打开连接
                databaseHold.open();
            }
            // Read again after a possible reopen so the static handle matches the live connection.
            database = databaseHold.getDatabase();
        }
    }

    /**
     * setTransactionSuccessful is reached only if insert does not throw; otherwise endTransaction
     * in finally rolls back and false is returned. The finally block still runs after return
     * false, so begin and end always pair.
     */
    public boolean insertRow(String nullColumnHack, ContentValues initialValues) {
        database.beginTransaction();
        try {
            database.insert(this.getTableName(), nullColumnHack, initialValues);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * All rows commit together in one transaction: an exception on any row rolls back the whole
     * batch. An empty list commits nothing and returns true.
     */
    public boolean insertRows(String nullColumnHack, List<ContentValues> initialValuesList) {
        database.beginTransaction();
        try {
            for (ContentValues contentValues : initialValuesList) {
                database.insert(this.getTableName(), nullColumnHack, contentValues);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("error:" + e.getMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * A null whereClause deletes every row in the table.
     */
    public boolean deleteRows(String whereClause, String[] whereArgs) {
        database.beginTransaction();
        try {
            database.delete(this.getTableName(), whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * A null whereClause updates every row; UserInfo.resetCurrentUser relies on this.
     */
    public boolean updateRows(String whereClause, String[] whereArgs, ContentValues values) {
        database.beginTransaction();
        try {
            database.update(this.getTableName(), values, whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public Cursor queryRows(String whereClause, String[] whereArgs) {
        return queryWhere(whereClause, whereArgs, null);
    }

    /**
     * Closes the holder this object was built with; any later call must reopen it first.
     */
    public void close() {
        if (databaseHold != null) {
            databaseHold.close();
        }
    }

    /**
     * Upserts through a query and then a separate write, each in its own step. If any row matches,
     * every matching row is updated; otherwise values is inserted as given, so the match columns
     * must be in values for the new row to match next time. For example, saveLocalUser puts
     * local_ip and local_port in values for this reason.
     */
    public boolean insertOrUpdate(String whereClause, String[] whereArgs, ContentValues values) {
        boolean executeSuccess;
        Cursor cursor = queryRows(whereClause, whereArgs);
        // The cursor is closed on both branches before the write starts, so it does not stay open.
        if (cursor.moveToFirst()) {
            cursor.close();
            executeSuccess = updateRows(whereClause, whereArgs, values);
        } else {
            cursor.close();
            executeSuccess = insertRow(null, values);
        }
        return executeSuccess;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
