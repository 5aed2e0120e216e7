// Stand-in for the EZVIZ SDK's configuration switches.
package com.videogo.constant;

public class Config {
    /** The SDK writes its log (LogUtil) only while this is on. */
    public static boolean LOGGING = false;
}
