package com.pelsatec.api.callback;

import com.pelsatec.api.net.MessageReader;

public interface ReaderCallback {
    void onReader(MessageReader reader, int state);
}
