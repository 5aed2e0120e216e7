package com.pelsatec.api.callback;

public interface MessageEventCallback {
    void onMessage(int resultCode, String message);
}
