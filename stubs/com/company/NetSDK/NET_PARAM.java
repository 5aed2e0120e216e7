// Stand-in for the camera network SDK (com.company.NetSDK): network parameters. nWaittime is how long a command waits for the camera's answer
// (ms); nSearchRecordTime is the wait for a record search, which the stand-in does not offer.
package com.company.NetSDK;

public class NET_PARAM {
    public int nWaittime;
    public int nSearchRecordTime;
}
