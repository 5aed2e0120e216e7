// Stand-in for the camera network SDK (com.company.NetSDK): told when a connection opened under a login (a real play) drops.
package com.company.NetSDK;

public interface CB_fSubDisConnect {
    void invoke(int emInterfaceType, boolean bOnline, long lOperateHandle, long lLoginID);
}
