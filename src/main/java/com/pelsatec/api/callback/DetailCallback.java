package com.pelsatec.api.callback;

public interface DetailCallback {
    void onDetail(int id, int result, int length, String message);
    void onNotice(int id, String message);
}
