// Stand-in for the EZVIZ SDK's local store: the access token of the signed-in user.
package com.videogo.util;

public class LocalInfo {
    private static final LocalInfo instance = new LocalInfo();
    private volatile String accessToken;

    public static LocalInfo getInstance() {
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
