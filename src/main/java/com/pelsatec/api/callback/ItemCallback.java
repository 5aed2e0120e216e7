package com.pelsatec.api.callback;

public interface ItemCallback {

    void onItem(int id, int file, int command, int progress, int size);

    void onItem(int id, int file, int command);

    void onItem(int id, int result, int type, int quality);

    void onItem(int id, String message);

    void onItem(int id, String path, int duration, int height, int width, int size);

    void onRemove(int id, String message);
}
