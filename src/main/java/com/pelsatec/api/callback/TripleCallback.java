package com.pelsatec.api.callback;

public interface TripleCallback {
    void onTriple(int id, int f, int s);
}
