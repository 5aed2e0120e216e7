package com.pelsatec.smarthome.activitys;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Binds this install to the gateway for pushes: the main screen hands it the alias the gateway
 * returns, and it registers that alias with the push client.
 */
public class PushManager {

    private Context context;

    public PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAlias(String alias) {
        // A null tag set leaves the tags as they are.
        JPushInterface.setAliasAndTags(context, alias, null, null);
    }
}
