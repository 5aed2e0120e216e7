// Stand-in for the EZVIZ SDK's error of a TTS (talk server) client call.
package com.videogo.exception;

public class TTSClientSDKException extends BaseException {
    public TTSClientSDKException(String message, int errorCode) {
        super(message, errorCode);
    }

    public TTSClientSDKException(String message, int errorCode, int retryCount) {
        super(message, errorCode, retryCount);
    }
}
