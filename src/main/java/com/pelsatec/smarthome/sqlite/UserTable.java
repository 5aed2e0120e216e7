/*
 * Table helper binding every inherited BaseTable operation to the _user table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class UserTable extends BaseTable {

    public UserTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "_user";
    }

}
