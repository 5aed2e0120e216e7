package com.pelsatec.api.net;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.api.callback.LifecycleCallback;
import com.pelsatec.api.callback.ModeCallback;
import com.pelsatec.smarthome.AppHarness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the gateway stand-in and the SDK pointed at it, as the app does, and records the SDK's callbacks. */
class GatewayHarness implements ModeCallback, EntryCallback, LifecycleCallback {
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final List<String> sync = Collections.synchronizedList(new ArrayList<String>());
    final ConnectionManager api = ConnectionManager.getInstance();
    final int port;

    GatewayHarness() throws Exception {
        AppHarness.startGateway();
        port = AppHarness.gatewayPort;
        api.initialize(AppHarness.app());
        api.getHandler().setConnectionCallback(this);
        api.getHandler().setReportCallback(this);
        api.getHandler().setStatusCallback(this);
    }

    /** Runs the main looper with its clock in step with real time until the condition holds (at most 20 s). */
    boolean await(Callable<Boolean> condition) throws Exception {
        return AppHarness.await(condition);
    }

    /** Runs the main looper for a while. */
    void idle(long ms) throws Exception {
        AppHarness.idle(ms);
    }

    boolean awaitEvent(final String event) throws Exception {
        return await(() -> events.contains(event) || sync.contains(event));
    }

    @Override
    public void onMode(int mode) {
        events.add("mode " + mode);
    }

    @Override
    public void onTagged(int ret, String dev) {
        events.add("tagged " + ret + " " + dev);
    }

    @Override
    public void onEntry(int id, int ret, String message) {
    }

    @Override
    public void onSummary(int source, int code, int field, String address) {
    }

    @Override
    public void onDownloadStart() {
        sync.add("start");
    }

    @Override
    public void onListDownloaded(int list, String json) {
        sync.add("list " + list);
    }

    @Override
    public void onDownloadEnd() {
        sync.add("end");
    }
}
