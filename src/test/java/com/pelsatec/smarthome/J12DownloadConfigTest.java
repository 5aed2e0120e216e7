package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.DownloadDialog;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;
import com.pelsatec.smarthome.sqlite.ClientInfo;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.LocalDatabaseHold;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12: the menu's download entry fetches the gateway's configuration into the database. */
@RunWith(RobolectricTestRunner.class)
public class J12DownloadConfigTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** Opens the side menu and taps its download entry; the download starts once the menu has closed. */
    private static void download(Activity main) throws Exception {
        main.findViewById(R.id.btn_setting_menu).performClick();
        AppHarness.idle(300);
        main.findViewById(R.id.btn_set_down_load).performClick();
        AppHarness.idle(300);
    }

    private static String state() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.txt_down_load_state)).getText().toString();
    }

    @Test
    public void downloadImportsTheListsOnceIn5SecondsAndFailsWhenTheGatewayIsSilent() throws Exception {
        AppHarness.startGateway();
        AppHarness.connect();
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        Activity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        // the link's own sync on its first heartbeat passes first; the download then starts from empty tables
        assertTrue(AppHarness.await(() -> new MonitorInfo(app).getMonitors().size() == 4));
        SQLiteDatabase db = LocalDatabaseHold.getInstance(app).getDatabase();
        for (String table : new String[] {"floor", "room", "device", "appliance", "scene", "bufang_model",
                "timer_manage", "client", "monitor"}) {
            db.delete(table, null, null);
        }

        long t0 = System.currentTimeMillis();
        download(main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertTrue(AppHarness.await(() -> main.getString(R.string.down_loading_success).equals(state())));
        // the lists of stubs/gateway/home.json
        assertEquals(2, app.getFloors().size());
        assertEquals(14, new DeviceInfo(app).getDevices().size());
        assertEquals(9, new ApplianceInfo(app).getAppliances().size());
        assertEquals(3, app.getScenes().size());
        assertEquals(3, app.getSecurityAlarms().size());
        assertEquals(2, app.getTimeManages().size());
        assertEquals(2, new ClientInfo(app).getClients().size());
        assertEquals(4, new MonitorInfo(app).getMonitors().size());
        // it closes itself
        assertTrue(AppHarness.await(() -> !ShadowDialog.getLatestDialog().isShowing()));

        Dialog first = ShadowDialog.getLatestDialog();
        download(main);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.down_loading_often)));
        assertSame(first, ShadowDialog.getLatestDialog());

        AppHarness.idle(6000 - (System.currentTimeMillis() - t0));
        GatewayStub.setOnline(false);
        download(main);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        t0 = System.currentTimeMillis();
        assertTrue(AppHarness.await(() -> main.getString(R.string.down_loading_fail).equals(state())));
        assertTrue(System.currentTimeMillis() - t0 > 7000);
    }
}
