// Stand-in for the camera network SDK (com.company.NetSDK): what a login learns of the camera. A channel count of -1 (0xFF) means the camera
// did not say.
package com.company.NetSDK;

public class NET_DEVICEINFO {
    public byte byChanNum;
    public byte byAlarmOutPortNum;
}
