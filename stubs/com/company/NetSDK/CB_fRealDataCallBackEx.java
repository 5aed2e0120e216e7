// Stand-in for the camera network SDK (com.company.NetSDK): handed the stream of a real play; data type 0 is the stream as the camera sends it.
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
    void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param);
}
