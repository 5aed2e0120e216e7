/*
 * Table helper binding every inherited BaseTable operation to the appliance table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class ApplianceTable extends BaseTable {

    public ApplianceTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "appliance";
    }

}
