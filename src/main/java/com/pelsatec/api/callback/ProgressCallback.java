package com.pelsatec.api.callback;

public interface ProgressCallback {

    void onProgress(int id, int status, int progress, String type);
}
