// Stand-in for the EZVIZ SDK's API layer: the network the app is on and the cached VTDU token
// (the cloud's pass for one talk over the talk server).
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.main.AppManager;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;

import ezviz.EzvizCloud;

public class EzvizAPI {
    private static final EzvizAPI instance = new EzvizAPI();
    private String vtduToken;

    public static EzvizAPI getInstance() {
        return instance;
    }

    public void refreshNetwork() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        if (sdk != null) {
            AppManager.getInstance().netType = ConnectionDetector.getConnectionType(sdk.getApplication());
        }
    }

    /** The cached token, or a new one from the cloud; 110001 when the user is not signed in. */
    public synchronized String getVtduToken() throws BaseException {
        if (vtduToken == null) {
            vtduToken = EzvizCloud.issueToken(LocalInfo.getInstance().getAccessToken());
            if (vtduToken == null) {
                throw new BaseException("getVtduToken: not signed in", 110001);
            }
        }
        return vtduToken;
    }

    public synchronized void clearVtduTokens() {
        vtduToken = null;
    }
}
