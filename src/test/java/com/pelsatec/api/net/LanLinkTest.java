package com.pelsatec.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gateway.GatewayStub;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The LAN path the relay hands out (0x0C/0x09 → time sync → identify on the gateway port), and a sync over it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanLinkTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void relayHandsOutTheLanGatewayAndASyncDeliversTheListsInOrder() throws Exception {
        final GatewayHarness h = new GatewayHarness();
        h.api.connectAccount("13800138000", "123456", "00A1B2C3D4E5", "phone-1");
        assertTrue(h.await(() -> GatewayStub.identified().contains("lan-udp")));
        assertTrue(h.api.isConnected());

        // the first heartbeat's digest starts a full download; then ask for one more, which now goes over UDP
        assertTrue(h.awaitEvent("end"));
        h.sync.clear();
        h.api.sendFullDownload();
        assertTrue(h.awaitEvent("end"));
        assertEquals(Arrays.asList("start", "list 13", "list 12", "list 5", "list 9", "list 6", "list 8", "list 10",
                "list 11", "list 14", "list 18", "end"), new ArrayList<String>(h.sync));
    }
}
