// Stand-in for the EZVIZ SDK's application manager: it holds the relay (CAS) and talk server (TTS)
// clients and the network the app is on.
package com.videogo.main;

import com.hik.CASClient.CASClient;
import com.hik.TTSClient.TTSClient;

public class AppManager {
    /** Carrier of the talk server to use when the app's own carrier is not known. */
    public static final int ISP_TYPE_DIANXIN = 1;
    private static final AppManager instance = new AppManager();
    private final CASClient casClient = new CASClient();
    private final TTSClient ttsClient = new TTSClient();
    /** The app's network, as EzvizAPI.refreshNetwork last read it (0 = not known). */
    public volatile int netType;

    public static AppManager getInstance() {
        return instance;
    }

    public CASClient getCASClientSDKInstance() {
        return casClient;
    }

    public TTSClient getTTSClientSDKInstance() {
        return ttsClient;
    }

    public int getNetType() {
        return netType;
    }

    /** The stand-in's talk server serves every carrier, so the given one is used. */
    public int getPlayISPType(int defaultType) {
        return defaultType;
    }
}
