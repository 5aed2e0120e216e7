// Stand-in for the camera network SDK (com.company.NetSDK): the camera's function flags, non-zero for a function it offers, at the positions
// of SDK_DEV_FUNC.
package com.company.NetSDK;

public class SDK_DEV_ENABLE_INFO {
    public int[] IsFucEnable = new int[2];
}
