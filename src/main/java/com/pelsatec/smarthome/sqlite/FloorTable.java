/*
 * Table helper whose inherited operations all work on the floor table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class FloorTable extends BaseTable {

    public FloorTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "floor";
    }

}
