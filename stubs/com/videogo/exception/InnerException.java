// Stand-in for the EZVIZ SDK's error of the SDK's own checks.
package com.videogo.exception;

public class InnerException extends BaseException {
    public InnerException(String message, int errorCode) {
        super(message, errorCode);
    }
}
