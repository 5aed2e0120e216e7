/*
 * Table helper whose inherited operations all work on the scene table.
 */
package com.pelsatec.smarthome.sqlite;

import android.content.Context;

public class SceneTable extends BaseTable {

    public SceneTable(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "scene";
    }

}
