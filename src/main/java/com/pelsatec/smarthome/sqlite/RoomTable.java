/*
 * Table helper whose inherited operations all work on the room table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class RoomTable extends BaseTable {

    public RoomTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "room";
    }

}
