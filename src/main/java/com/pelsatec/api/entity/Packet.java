package com.pelsatec.api.entity;

import org.json.JSONObject;

public class Packet {

    public int requestId;
    public int timeout = 3000;
    public int retries = 2;
    public JSONObject payload;
    public boolean secure = false;

    public Packet(int requestId, JSONObject payload) {
        this.requestId = requestId;
        this.payload = payload;
        this.timeout = 3000;
    }

    public Packet(int requestId, boolean secure, JSONObject payload) {
        this.requestId = requestId;
        this.secure = secure;
        this.payload = payload;
        this.timeout = 3000;
    }
}
