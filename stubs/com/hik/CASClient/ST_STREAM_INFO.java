// Stand-in for the relay (CAS) client's stream address: which device and channel, with the cloud's
// operation code that lets the session in.
package com.hik.CASClient;

public class ST_STREAM_INFO {
    public final String deviceSerial;
    public final int channel;
    public final int streamNo;
    public final String operationCode;

    public ST_STREAM_INFO(String deviceSerial, int channel, int streamNo, String operationCode) {
        this.deviceSerial = deviceSerial;
        this.channel = channel;
        this.streamNo = streamNo;
        this.operationCode = operationCode;
    }
}
