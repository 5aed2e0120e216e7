package com.pelsatec.api.callback;

public interface EntryCallback {
    void onEntry(int id, int option, String message);
    void onSummary(int source, int code, int field, String address);
    void onTagged(int id, String message);
}
