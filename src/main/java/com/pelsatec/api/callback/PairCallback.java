package com.pelsatec.api.callback;

public interface PairCallback {
    void onPair(int id, int app);
}
