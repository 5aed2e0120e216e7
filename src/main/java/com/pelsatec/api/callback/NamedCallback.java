package com.pelsatec.api.callback;

public interface NamedCallback {
    void onNamed(int id, int application, String filePath);
}
