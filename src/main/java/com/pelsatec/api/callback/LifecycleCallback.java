package com.pelsatec.api.callback;

public interface LifecycleCallback {
    void onDownloadStart();
    void onDownloadEnd();
    void onListDownloaded(int listType, String json);
}
