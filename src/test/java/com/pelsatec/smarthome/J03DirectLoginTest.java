package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.NetSettingActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.UserInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J03: the IP tab of the network settings logs in to the gateway by address and port and saves the LAN session. */
@RunWith(RobolectricTestRunner.class)
public class J03DirectLoginTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void ipAndPortConnectAndBecomeTheCurrentSession() throws Exception {
        AppHarness.startGateway();
        ConnectionManager.getInstance().initialize(AppHarness.app());
        AppHarness.idle(1000);
        NetSettingActivity screen = Robolectric.setupActivity(NetSettingActivity.class);
        screen.findViewById(R.id.rb_net_dns).performClick();
        EditText ip = (EditText) screen.findViewById(R.id.txt_gateway_ip);
        EditText port = (EditText) screen.findViewById(R.id.txt_gateway_port);

        port.setText(String.valueOf(AppHarness.gatewayPort));
        screen.findViewById(R.id.btn_net_sure).performClick();
        assertTrue(AppHarness.awaitToast(R.string.username_no_null));

        ip.setText("127.0.0.1");
        port.setText("99999999999");
        screen.findViewById(R.id.btn_net_sure).performClick();
        assertTrue(AppHarness.awaitToast(R.string.password_no_null));

        port.setText(String.valueOf(AppHarness.gatewayPort));
        screen.findViewById(R.id.btn_net_sure).performClick();
        // the gateway counts the phone as identified on its TCP port
        assertTrue(AppHarness.await(() -> GatewayStub.identified().contains("lan-tcp")));
        // and the link stays up after the relay link it replaced has closed
        AppHarness.idle(2000);
        assertTrue(GatewayStub.identified().contains("lan-tcp"));
        UserInfo.SessionUser saved = new UserInfo(screen).getAllUsers().get(0);
        assertEquals(1, saved.getUserCurrent());
        assertEquals("127.0.0.1", saved.getLocalIp());
        assertEquals(AppHarness.gatewayPort, saved.getLocalPort());
        assertEquals(saved.userId, ((SmartHomeApp) screen.getApplication()).sessionUser.userId);
    }
}
