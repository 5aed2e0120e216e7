// Stand-in for the EZVIZ SDK's timing record of a play or talk session.
package com.videogo.common;

public class PlayTimeInfo {
    private long requestTime;
    private long bodyTime;
    private long totalTime;
    private long typeTime;

    public void setRequestTime() {
        requestTime = System.currentTimeMillis();
    }

    public void setBodyTime() {
        bodyTime = System.currentTimeMillis();
    }

    public void setTotalTime() {
        totalTime = System.currentTimeMillis();
    }

    public void setTypeTime() {
        typeTime = System.currentTimeMillis();
    }
}
