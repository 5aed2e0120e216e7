/*
 * Table helper whose inherited operations all work on the common table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class CommonTable extends BaseTable {

    public CommonTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "common";
    }

}
