/*
 * Table helper whose inherited operations all work on the device table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class DeviceTable extends BaseTable {

    public DeviceTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "device";
    }

}
