/*
 * Table helper binding every inherited BaseTable operation to the monitor table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class MonitorTable extends BaseTable {

    public MonitorTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "monitor";
    }

}
