package com.pelsatec.api.callback;

public interface RecordCallback {
    void onRecord(int id, int time, int size, int state, String message);
    void onUpdate(int id, int time, int size, int state, String message);
}
