package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.activitys.TimerMgrActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: timers, their on/off state kept by the gateway. */
@RunWith(RobolectricTestRunner.class)
public class J22TimersTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** The switch of the timer row with a name: its background tells on from off. */
    static int switchOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txt_timer_name)).getText().toString())) {
                return shadowOf(row.findViewById(R.id.btn_timer_control).getBackground()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no timer " + name);
    }

    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.txt_timer_name)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.btn_timer_control).performClick();
            }
        }
    }

    @Test
    public void noneShowsTheEmptyViewThenListRefreshedFromTheGatewayAndSwitched() throws Exception {
        // before any download there are no timers
        AppHarness.startGateway();
        ConnectionManager.getInstance().initialize(AppHarness.app());
        final TimerMgrActivity empty = Robolectric.buildActivity(TimerMgrActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_no_dev).getVisibility());
        assertEquals(0, ((ListView) empty.findViewById(R.id.lv_timer_manager)).getCount());

        // the login's first sync brings the gateway's lists, which the open screen imports
        AppHarness.connect();
        final SmartHomeApp app = (SmartHomeApp) empty.getApplication();
        assertTrue(AppHarness.await(() -> app.getTimeManages().size() == 2));
        // the screen already open shows them once a state report comes in after them (起床 set on
        // again, as from another screen; the answer to the screen's own request may come first)
        ConnectionManager.getInstance().sendEnable(1);
        assertTrue(AppHarness.await(() -> empty.findViewById(R.id.layout_no_dev).getVisibility() == View.GONE));
        TimerMgrActivity a = Robolectric.buildActivity(TimerMgrActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_timer_manager);
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_dev).getVisibility());
        // the list holds no states; the gateway's answer says 关灯 is off
        assertTrue(AppHarness.await(() -> switchOf(list, "关灯") == R.drawable.button_close));
        assertEquals(R.drawable.button_open, switchOf(list, "起床"));

        // the switch follows the gateway's report, not the tap
        tap(list, "关灯");
        assertTrue(AppHarness.await(() -> switchOf(list, "关灯") == R.drawable.button_open));
        tap(list, "起床");
        assertTrue(AppHarness.await(() -> switchOf(list, "起床") == R.drawable.button_close));

        AppHarness.offline();
        tap(list, "起床");
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));
        assertEquals(R.drawable.button_close, switchOf(list, "起床"));
    }
}
