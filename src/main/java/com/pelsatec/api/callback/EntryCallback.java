package com.pelsatec.api.callback;

public interface EntryCallback {
    void onEntry(int id, int option, String message);
    void onSummary(int id, int option, int size, String path);
    void onTagged(int id, String message);
}
