package com.pelsatec.api.callback;

public interface MessageCallback {
    void notifyMessage(int what, String message);
}
