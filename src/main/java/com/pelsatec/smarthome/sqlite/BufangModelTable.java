/*
 * Table helper for bufang_model; all behaviour is inherited from BaseTable.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class BufangModelTable extends BaseTable {

    public BufangModelTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "bufang_model";
    }

}
