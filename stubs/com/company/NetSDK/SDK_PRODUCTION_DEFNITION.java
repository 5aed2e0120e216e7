// Stand-in for the camera network SDK (com.company.NetSDK): the camera's video inputs and remote input channels.
package com.company.NetSDK;

public class SDK_PRODUCTION_DEFNITION {
    public int nVideoInChannel;
    public int nMaxRemoteInputChannels;
}
