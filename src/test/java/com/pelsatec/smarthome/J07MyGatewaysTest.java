package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.NetSettingActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.UserInfo;

import gateway.GatewayStub;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J07: the account's gateways tab connects to, renames and deletes a gateway through the relay. */
@RunWith(RobolectricTestRunner.class)
public class J07MyGatewaysTest {

    private static final String OTHER = "00A1B2C3D4E6";

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row position of a gateway; -1 when it is not listed. */
    private static int position(ListView list, String mac) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.textView1)).getText().toString().endsWith("(" + mac + ")")) {
                return i;
            }
        }
        return -1;
    }

    private static int icon(ListView list, String mac) {
        return row(list, position(list, mac)).findViewById(R.id.img_current_connction).getVisibility();
    }

    private static void tap(ListView list, String mac, int item) {
        list.performItemClick(row(list, position(list, mac)), position(list, mac), 0);
        AppHarness.tapSheetItem(item);
    }

    @Test
    public void connectRenameAndDeleteReachTheRelay() throws Exception {
        AppHarness.startGateway();
        final SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        final ConnectionManager api = ConnectionManager.getInstance();
        api.initialize(app);
        NetSettingActivity screen = Robolectric.setupActivity(NetSettingActivity.class);
        AppHarness.connect();
        app.getSessionUser();
        screen.findViewById(R.id.rb_net_server).performClick();
        final ListView list = (ListView) screen.findViewById(R.id.lv_gateway);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, icon(list, AppHarness.MAC));

        tap(list, OTHER, R.string.con);
        assertEquals(OTHER, new UserInfo(app).getAllUsers().get(0).getGatewayTag());
        assertEquals(View.VISIBLE, icon(list, OTHER));
        assertEquals(View.GONE, icon(list, AppHarness.MAC));

        tap(list, AppHarness.MAC, R.string.update);
        Dialog rename = ShadowDialog.getLatestDialog();
        rename.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.txt_password_input)).setText("新家");
        rename.findViewById(R.id.btn_password_ok).performClick();
        assertEquals("新家(" + AppHarness.MAC + ")", ((TextView) row(list, position(list, AppHarness.MAC)).findViewById(R.id.textView1)).getText().toString());

        tap(list, OTHER, R.string.del);
        assertTrue(AppHarness.await(() -> position(list, OTHER) < 0));
        assertEquals("", new UserInfo(app).getAllUsers().get(0).getGatewayTag());

        // a new login lists the account's gateways as the relay keeps them now
        app.deviceNames.clear();
        api.connectAccount(AppHarness.USER, AppHarness.PASSWORD, AppHarness.MAC, "phone");
        assertTrue(AppHarness.await(() -> !app.deviceNames.isEmpty()));
        assertEquals(Collections.singletonMap(AppHarness.MAC, "新家"), app.deviceNames);
    }
}
