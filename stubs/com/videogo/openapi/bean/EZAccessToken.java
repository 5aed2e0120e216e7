// Stand-in for the EZVIZ SDK's access token of the signed-in user.
package com.videogo.openapi.bean;

public class EZAccessToken {
    private final long expire;

    public EZAccessToken(long expire) {
        this.expire = expire;
    }

    /** When the token runs out, in ms since 1970. */
    public long getExpire() {
        return expire;
    }
}
