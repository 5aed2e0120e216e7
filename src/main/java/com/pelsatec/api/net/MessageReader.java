package com.pelsatec.api.net;

import com.pelsatec.api.callback.ReaderCallback;
import com.pelsatec.api.callback.ValueCallback;

public abstract class MessageReader {

    protected boolean useDefaultServer;
    protected int count;
    private ReaderCallback statusListener;
    protected ValueCallback dataListener;
    protected String charset = "GBK";
    protected String relayHost = null;
    protected final String delimiter = "&]";
    protected static boolean debug = false;
    protected final int bufferSize = 8192;
    protected boolean directLink = false;

    // Bit flags, changed through setOption
    protected int options = 0x10;

    protected String host = null;
    protected int port = 0;
    protected boolean autoRecover = true;
    protected final int maxRetries = 2;

    public MessageReader(ReaderCallback listener,
                         ValueCallback dataListener, String relayHost) {
        this.count = 0;
        this.useDefaultServer = true;
        setRelayHost(relayHost);
        this.statusListener = listener;
        this.dataListener = dataListener;
    }

    public void setOption(int option, int value) {
        switch (option) {
            case 1:
                if (value == 1) {
                    this.options |= 0x01;
                    this.options &= 0x1D;
                } else {
                    this.options = 0x00;
                }
                break;
            case 2:
                if (value == 1)
                    this.options |= 0x02;
                else
                    this.options &= 0x3D;

                break;
            case 3:
                if (value == 1)
                    this.options |= 0x04;
                else
                    this.options &= 0x3B;

                break;
            case 4:
                if (value == 1)
                    this.options |= 0x08;
                else {
                    this.options &= 0x37;
                    this.options &= 0x3B;
                }
                break;
            case 5:
                if (value == 1) {
                    this.options |= 0x10;
                    autoRecover = true;
                } else {
                    this.options = 0x00;
                    autoRecover = false;
                }
                break;
            case 6:
                if (value == 1) {
                    this.options |= 0x20;
                } else {
                    this.options &= 0x1F;
                }

            default:
                break;
        }
        if (statusListener != null)
            statusListener.onReader(this, this.options);
    }

    public void close(Object message) {
        host = null;
        directLink = false;
        sendViaRelay(message);
        reset();
    }


    protected  abstract void connect();

    protected abstract void open();

    protected abstract void configure();

    protected void reset() {
        setOption(1, 0);
    }

    protected void setRelayHost(String relayHost) {
        this.relayHost = relayHost;
        this.useDefaultServer = false;
    }

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setDirectLink(boolean direct) {
        directLink = direct;
    }

    public boolean isIdentified() {
        return (this.options & 0x04) >> 2 == 1;
    }

    public boolean isActive() {
        return (this.options & 0x01) == 0x01;
    }

    public boolean isAutoRecover() {
        return this.autoRecover;
    }

    public boolean isLoggedIn() {
        return (this.options & 0x20) >> 5 == 1;
    }

    public void markIdentified() {
        setOption(3, 1);
    }

    public void clearIdentified() {
        setOption(3, 0);
    }

    public void markLoggedIn() {
        setOption(6, 1);
    }

    public void clearLoggedIn() {
        setOption(6, 0);
    }

    public boolean isGatewayOnline() {
        return (this.options & 0x08) >> 3 == 1;
    }

    public int sendDirect(Object message) {
        return send(message);
    }

    public abstract int send(Object message);

    public boolean isDirectLink() {
        return directLink;
    }

    public int sendViaRelay(Object message) {
        return send(message);
    }
}
