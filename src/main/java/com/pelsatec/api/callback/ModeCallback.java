package com.pelsatec.api.callback;

public interface ModeCallback {
    void onMode(int mode);
}
