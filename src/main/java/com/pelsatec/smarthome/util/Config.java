package com.pelsatec.smarthome.util;

import android.content.Context;

import com.pelsatec.smarthome.R;

/**
 * Product variant settings shipped with the app (res/values/strings_screens.xml).
 */
public class Config {

    /**
     * The product variant. Type 7 lets a LAN session without a gateway id use the phone's device
     * id, as FragmentDNS does for every LAN login.
     */
    public static int getAppType(Context context) {
        return context.getResources().getInteger(R.integer.app_type);
    }
}
