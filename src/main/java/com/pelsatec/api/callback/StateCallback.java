package com.pelsatec.api.callback;

public interface StateCallback {
    void onOpen(int id);
    void onClose(int id);
}
