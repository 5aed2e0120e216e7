package com.pelsatec.api.callback;

public interface ValueCallback {
    void onValue(int id, Object value);
}
