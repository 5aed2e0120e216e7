package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J09: the LAN tab finds the gateways that answer the search, saves one, and deletes the saved one. */
@RunWith(RobolectricTestRunner.class)
public class J09LanGatewaysTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static void tapRow(ListView list, int item) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHarness.tapSheetItem(item);
    }

    @Test
    public void searchListsTheLanGatewayWhichIsSavedAndDeleted() throws Exception {
        AppHarness.startGateway();
        final SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        ConnectionManager.getInstance().initialize(app);
        ActivityController<NetSettingActivity> controller = Robolectric.buildActivity(NetSettingActivity.class).setup();
        NetSettingActivity screen = controller.get();
        AppHarness.connect();
        app.getSessionUser();
        P2pHistoryManager saved = new P2pHistoryManager(app);

        screen.findViewById(R.id.rb_net_gateway).performClick();
        assertTrue(AppHarness.awaitToast(R.string.no_wifi));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.btn_gateway_scan).performClick();
        // the screen goes off and on again while the answer is on its way
        Thread.sleep(500);
        controller.pause().resume();
        final ListView list = (ListView) screen.findViewById(R.id.lv_gateway);
        assertTrue(AppHarness.await(() -> list.getAdapter().getCount() > 0));
        assertEquals("我的家(" + AppHarness.MAC + ")",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());

        tapRow(list, R.string.add);
        final String added = screen.getResources().getStringArray(R.array.error_code)[20];
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(added)));
        assertEquals(Collections.singletonMap(AppHarness.MAC, "我的家"), saved.getP2pHistory(app.sessionUser.userId));

        screen.findViewById(R.id.btn_gateway_saved).performClick();
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, R.string.del);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(saved.getP2pHistory(app.sessionUser.userId).isEmpty());
    }
}
