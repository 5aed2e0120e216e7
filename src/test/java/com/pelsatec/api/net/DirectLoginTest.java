package com.pelsatec.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gateway.GatewayStub;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The direct login to a gateway by address and port (switchServer), without the relay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectLoginTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void switchServerIdentifiesOnTheGatewayTcpPort() throws Exception {
        GatewayHarness h = new GatewayHarness();
        // let the relay connection that initialize opens settle first (a later one would take the session over)
        h.idle(1000);
        h.api.switchServer("127.0.0.1", h.port, null, "phone-1");
        assertTrue(h.awaitEvent("mode 1"));
        assertEquals(Collections.singletonList("lan-tcp"), GatewayStub.identified());
    }
}
