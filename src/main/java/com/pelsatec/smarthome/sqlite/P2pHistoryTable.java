/*
 * Table helper binding every inherited BaseTable operation to the p2p_history table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class P2pHistoryTable extends BaseTable {

    public P2pHistoryTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "p2p_history";
    }

}
