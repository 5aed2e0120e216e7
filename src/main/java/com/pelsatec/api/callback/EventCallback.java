package com.pelsatec.api.callback;

public interface EventCallback {
    void onEvent(int id);
    void onEvent(int id, int result);
    void onEvent(int id, String result);
}
