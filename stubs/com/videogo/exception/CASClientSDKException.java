// Stand-in for the EZVIZ SDK's error of a CAS (device relay) client call.
package com.videogo.exception;

public class CASClientSDKException extends BaseException {
    public CASClientSDKException(String message, int errorCode) {
        super(message, errorCode);
    }

    public CASClientSDKException(String message, int errorCode, int retryCount) {
        super(message, errorCode, retryCount);
    }
}
