/*
 * Table helper whose inherited query and write methods all target alarm_log.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class AlarmLogTable extends BaseTable {

    public AlarmLogTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "alarm_log";
    }

}
