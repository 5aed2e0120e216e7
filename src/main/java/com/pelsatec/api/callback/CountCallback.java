package com.pelsatec.api.callback;

public interface CountCallback {
    void onLabel(int id, String label);

    void onCount(int id, int value);

    void onRange(int left, int top, int right, int bottom);

    void onStep(int id, int step);
}
