/*
 * Table helper binding every inherited BaseTable operation to the timer_manage table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class TimerManageTable extends BaseTable {

    public TimerManageTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "timer_manage";
    }

}
