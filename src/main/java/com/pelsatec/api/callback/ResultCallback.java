package com.pelsatec.api.callback;

public interface ResultCallback {
    void onResult(Object result);
}
