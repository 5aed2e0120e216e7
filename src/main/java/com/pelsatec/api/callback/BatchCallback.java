package com.pelsatec.api.callback;

public interface BatchCallback {

    void onBatch(int file, int type, int resultCode);

    void onBatch(int file, int type, String filename, int width, int height, int size);

    void onBatchEnd(int file, int type, String filename, int width, int height, int duration);

    void onBatchError(int file, int resultCode, String filename, int width, int height, int size);
}
