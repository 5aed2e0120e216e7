package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.HistoryActivity;
import com.pelsatec.smarthome.activitys.NetSettingActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J10: the saved LAN sessions of the IP tab: delete one, the current one refused, switch to another. */
@RunWith(RobolectricTestRunner.class)
public class J10SavedLanSessionsTest {

    private static void tap(ListView list, String session, int item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(session)) {
                list.performItemClick(row, i, 0);
                AppHarness.tapSheetItem(item);
                return;
            }
        }
        throw new AssertionError("no row " + session);
    }

    @Test
    public void currentSessionStaysAnotherIsDeletedAndOneChosen() throws Exception {
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        UserInfo users = new UserInfo(app);
        users.saveLocalUser("127.0.0.1", 16001, "phone");
        users.saveLocalUser("127.0.0.1", 16002, "phone");
        users.saveLocalUser("127.0.0.1", 16003, "phone");
        app.getSessionUser();
        ConnectionManager.getInstance().initialize(app);
        ActivityController<NetSettingActivity> net = Robolectric.buildActivity(NetSettingActivity.class).setup();
        net.get().findViewById(R.id.rb_net_dns).performClick();
        net.get().findViewById(R.id.btn_net_history).performClick();
        net.pause();
        Activity screen = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(net.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_gateway);
        assertEquals(3, list.getAdapter().getCount());

        tap(list, "127.0.0.1-16003", R.string.del);
        assertTrue(AppHarness.awaitToast(R.string.delete_history));
        assertEquals(3, list.getAdapter().getCount());

        tap(list, "127.0.0.1-16002", R.string.del);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, users.getLanUsers().size());

        tap(list, "127.0.0.1-16001", R.string.sure);
        assertTrue(screen.isFinishing());
        assertEquals(16001, users.getAllUsers().get(0).getLocalPort());
        // back on the IP tab, the chosen session is the one to connect to
        net.resume();
        assertEquals("16001", ((EditText) net.get().findViewById(R.id.txt_gateway_port)).getText().toString());
    }
}
