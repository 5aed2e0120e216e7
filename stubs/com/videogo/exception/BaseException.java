// Stand-in for the EZVIZ SDK's base exception: every SDK error carries a numeric code.
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public BaseException(String message, int errorCode, int retryCount) {
        super(message + " (" + errorCode + ", attempt " + retryCount + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
