package com.pelsatec.api.entity;

import org.json.JSONObject;

public class Packet {

    public int type;
    public int timeout = 3000;
    public int retries = 2;
    public JSONObject payload;
    public boolean secure = false;

    public Packet(int type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
        this.timeout = 3000;
    }

    public Packet(int type, boolean secure, JSONObject payload) {
        this.type = type;
        this.secure = secure;
        this.payload = payload;
        this.timeout = 3000;
    }
}
