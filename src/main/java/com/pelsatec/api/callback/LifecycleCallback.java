package com.pelsatec.api.callback;

public interface LifecycleCallback {
    void onStart2();
    void onCleanup();
    void onFail(int resCode, String result);
}
