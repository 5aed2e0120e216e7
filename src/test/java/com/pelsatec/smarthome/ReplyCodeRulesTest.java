package com.pelsatec.smarthome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.NetSettingActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The relay's reply codes reach the user as the texts of error_code; code 0 shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class ReplyCodeRulesTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void successIsSilentOtherCodesShowTheirTexts() throws Exception {
        AppHarness.startGateway();
        ConnectionManager api = ConnectionManager.getInstance();
        api.initialize(AppHarness.app());
        Robolectric.setupActivity(NetSettingActivity.class);
        AppHarness.connect();
        final String[] texts = AppHarness.app().getResources().getStringArray(R.array.error_code);

        // two requests in a row: one of the relay's gateways (code 0), one it does not know (code 1)
        api.requestDeviceInfo(AppHarness.MAC);
        api.requestDeviceStatus("FFFFFFFFFFFF");
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(texts[1])));
        assertFalse(ShadowToast.showedToast(texts[0]));

        // a gateway back on the network: the relay answers the next poll with code 9; the phone polls the
        // relay while its LAN link is up, which it brings up on its own after the login
        assertTrue(AppHarness.await(() -> GatewayStub.identified().contains("lan-udp")));
        GatewayStub.setOnline(false);
        AppHarness.idle(2500);
        GatewayStub.setOnline(true);
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(texts[9])));
    }
}
