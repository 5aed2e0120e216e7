package com.pelsatec.api.callback;

public interface TripleCallback {
    void onTriple(int id, int alarmId, int roomId);
}
