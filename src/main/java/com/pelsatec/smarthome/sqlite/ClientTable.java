/*
 * Table helper whose inherited operations all work on the client table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class ClientTable extends BaseTable {

    public ClientTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "client";
    }

}
