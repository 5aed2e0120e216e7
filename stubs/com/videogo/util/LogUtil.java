// Stand-in for the EZVIZ SDK's logger: android.util.Log, while Config.LOGGING is on.
package com.videogo.util;

import android.util.Log;

import com.videogo.constant.Config;

public class LogUtil {
    public static void infoLog(String tag, String msg) {
        if (Config.LOGGING) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        infoLog(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        if (Config.LOGGING) {
            Log.d(tag, msg);
        }
    }

    public static void errorLog(String tag, String msg) {
        if (Config.LOGGING) {
            Log.e(tag, msg);
        }
    }
}
