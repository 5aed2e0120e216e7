package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.sqlite.UserInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01 with a saved LAN session: the launcher screen connects straight to the gateway's address and port. */
@RunWith(RobolectricTestRunner.class)
public class J01LanStartTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void savedLanSessionConnectsToItsAddressAndPort() throws Exception {
        AppHarness.startGateway();
        new UserInfo(AppHarness.app()).saveLocalUser("127.0.0.1", AppHarness.gatewayPort, AppHarness.MAC);
        final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(AppHarness.await(() -> GatewayStub.identified().contains("lan-tcp")));
        // no login reply on this path: the main screen opens when the 5 s wait ends
        assertTrue(AppHarness.await(() -> loading.isFinishing()));
        assertEquals(SmartHomeMainActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
