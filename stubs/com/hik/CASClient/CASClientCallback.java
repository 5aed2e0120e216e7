// Stand-in for the relay (CAS) client's callback interface.
package com.hik.CASClient;

public interface CASClientCallback {
    void onMessageCallBack(int handle, int msgType, int parentHandle, int status, int port, int errorCode);

    /** type 3 = audio from the device. */
    void onDataCallBack(int handle, int talkHandle, int type, byte[] buf, int dataSize);

    void onP2PStatus(int handle, int msgType);
}
