// Stand-in for the camera network SDK (com.company.NetSDK): told when a dropped login is connected again. The stand-in does not reconnect, and
// nothing registers this callback.
package com.company.NetSDK;

public interface CB_fHaveReConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
