// Stand-in for the camera play library's callback types (com.company.PlaySDK.IPlaySDKCallBack).
// The stand-in player does not demux, so it never calls fDemuxCBFun, and nothing registers one.
package com.company.PlaySDK;

public class IPlaySDKCallBack {

    public interface fDemuxCBFun {
        void invoke(int nPort, byte[] pOrgBuf, int nSize, byte[] pBuf, int nBufLen, DEMUX_INFO pDemuxInfo,
                long pUserData);
    }

    /** What a demuxed frame is; the callers only name the type. */
    public static class DEMUX_INFO {
    }
}
