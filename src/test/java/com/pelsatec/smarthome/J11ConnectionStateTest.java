package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.ImprintActivity;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11: the main screen's connection icon follows the link, and a tap on it reconnects. */
@RunWith(RobolectricTestRunner.class)
public class J11ConnectionStateTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iconFollowsTheLinkAndATapReconnects() throws Exception {
        AppHarness.startGateway();
        // a screen that was closed says nothing of the gateway's answers any more
        ConnectionManager api = ConnectionManager.getInstance();
        api.initialize(AppHarness.app());
        Robolectric.buildActivity(ImprintActivity.class).setup().pause().stop().destroy();
        api.connectAccount(AppHarness.USER, "000000", AppHarness.MAC, "phone");
        AppHarness.idle(2000);
        assertEquals(0, ShadowToast.shownToastCount());
        AppHarness.connect();

        Activity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        final ImageView state = (ImageView) main.findViewById(R.id.img_conn_state);
        assertEquals(R.drawable.menu_button_link, icon(state));

        GatewayStub.setOnline(false);
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));
        assertEquals(R.drawable.menu_button_link_01, icon(state));
        // by now the semicircle menu has turned its items onto the screen
        assertTrue(main.findViewById(R.id.btn_main_common).getX() > 0);

        GatewayStub.setOnline(true);
        ShadowToast.reset();
        long tap = System.currentTimeMillis();
        state.performClick();
        assertTrue(AppHarness.awaitToast(R.string.conntioned));
        // sooner than the link's own retry, which comes every 3 s
        assertTrue(System.currentTimeMillis() - tap < 700);
        assertEquals(R.drawable.menu_button_link, icon(state));

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        state.performClick();
        assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
    }
}
