// Stand-in for the camera network SDK (com.company.NetSDK): told when a login's connection to its camera drops.
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
