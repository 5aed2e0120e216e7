package com.pelsatec.api.callback;

public interface TextCallback {
    void onText(int id, String result);
}
