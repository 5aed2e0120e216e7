// Stand-in for the camera network SDK (com.company.NetSDK): positions in SDK_DEV_ENABLE_INFO.IsFucEnable.
package com.company.NetSDK;

public class SDK_DEV_FUNC {
    public static final int EN_PLAYBACK_SPEED_CTRL = 0;
    public static final int EN_SCHEDULE = 1;
}
