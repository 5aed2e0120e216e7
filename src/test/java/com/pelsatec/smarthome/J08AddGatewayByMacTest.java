package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.NetSettingActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.P2pHistoryManager;

import gateway.GatewayStub;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J08: the MAC tab adds a gateway to the account through the relay and to the saved gateways. */
@RunWith(RobolectricTestRunner.class)
public class J08AddGatewayByMacTest {

    private static final String OFFICE = "00A1B2C3D4E7";

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void macIsAddedWithTheGatewaysName() throws Exception {
        AppHarness.startGateway();
        final SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        ConnectionManager.getInstance().initialize(app);
        NetSettingActivity screen = Robolectric.setupActivity(NetSettingActivity.class);
        // the tab opens before there is a session, as on a first start
        screen.findViewById(R.id.rb_net_mac).performClick();
        AppHarness.connect();
        app.getSessionUser();

        screen.findViewById(R.id.btn_add_mac).performClick();
        assertTrue(AppHarness.awaitToast(R.string.input_mac));

        ((EditText) screen.findViewById(R.id.txt_gateway_mac)).setText(OFFICE);
        screen.findViewById(R.id.btn_add_mac).performClick();
        final String added = screen.getResources().getStringArray(R.array.error_code)[20];
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(added)));
        assertEquals("办公室", app.deviceNames.get(OFFICE));
        assertEquals(Collections.singletonMap(OFFICE, screen.getString(R.string.custom_add_mac) + 1),
                new P2pHistoryManager(app).getP2pHistory(app.sessionUser.userId));
    }
}
