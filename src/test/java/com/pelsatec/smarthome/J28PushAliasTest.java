package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;

import gateway.GatewayStub;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: once connected, the main screen registers the alias the gateway returns with the push client. */
@RunWith(RobolectricTestRunner.class)
public class J28PushAliasTest {

    @After
    public void tearDown() {
        GatewayStub.stop();
    }

    @Test
    public void aliasOfTheGatewayIsRegisteredOnceConnected() throws Exception {
        AppHarness.startGateway();
        ConnectionManager.getInstance().initialize(AppHarness.app());
        SmartHomeMainActivity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        final SharedPreferences push = AppHarness.app().getSharedPreferences("push_client", 0);
        // not connected yet: no alias is asked for
        AppHarness.idle(1000);
        assertEquals(R.drawable.menu_button_link_01,
                shadowOf(((ImageView) main.findViewById(R.id.img_conn_state)).getDrawable()).getCreatedFromResId());
        assertNull(push.getString("alias", null));

        AppHarness.connect();
        assertTrue(AppHarness.await(() -> push.getString("alias", null) != null));
        String alias = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gateway/home.json")), "UTF-8"))
                .getString("alias");
        assertEquals(alias, push.getString("alias", null));
    }
}
