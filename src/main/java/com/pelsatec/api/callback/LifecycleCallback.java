package com.pelsatec.api.callback;

public interface LifecycleCallback {
    void onStart2();
    void onStop();
    void onFail(int resCode, String result);
}
