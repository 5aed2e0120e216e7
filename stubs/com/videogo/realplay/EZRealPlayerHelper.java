// Stand-in for the EZVIZ SDK's player helper: the stages of a play or talk session.
package com.videogo.realplay;

public class EZRealPlayerHelper {
    public enum PlayStage {
        STOP_STAGE
    }
}
