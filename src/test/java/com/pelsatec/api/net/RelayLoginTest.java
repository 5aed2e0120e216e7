package com.pelsatec.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gateway.GatewayStub;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cloud login through the relay: key, login, bind, identify; a wrong password; a lost heartbeat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelayLoginTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneConnectsAndALostHeartbeatIsRecovered() throws Exception {
        final GatewayHarness h = new GatewayHarness();
        h.api.connectAccount("13800138000", "000000", "00A1B2C3D4E6", "phone-1");
        assertTrue(h.awaitEvent("tagged 1 null"));
        h.idle(3500);
        assertFalse(h.api.isConnected());
        assertTrue(GatewayStub.identified().isEmpty());

        h.api.connectAccount("13800138000", "123456", "00A1B2C3D4E6", "phone-1");
        assertTrue(h.awaitEvent("mode 1"));
        assertTrue(h.events.contains("tagged 0 [{\"mac\":\"00A1B2C3D4E5\",\"name\":\"我的家\"},"
                + "{\"mac\":\"00A1B2C3D4E6\",\"name\":\"老家\"}]"));
        assertEquals(Collections.singletonList("relay"), GatewayStub.identified());

        GatewayStub.setOnline(false);
        assertTrue(h.awaitEvent("mode 0"));
        assertFalse(h.api.isConnected());
        GatewayStub.setOnline(true);
        assertTrue(h.await(() -> h.api.isConnected()));
        assertEquals("mode 1", h.events.get(h.events.size() - 1));
    }
}
