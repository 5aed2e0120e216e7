package com.pelsatec.smarthome.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelsatec.smarthome.AppHarness;
import com.pelsatec.smarthome.activitys.JREventActivity;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.activitys.VisibleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** JREventReceiver routes the intercom's ring (param 1) and hang-up (param 2) by the screen on top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JREventReceiverTest {
    private static final String RING = "event=EVT_Ringing_ip=127.0.0.1";

    @Test
    public void ringAndHangUpGoToTheScreenOnTop() {
        assertEquals(JREventActivity.class.getName(), route(SmartHomeMainActivity.class, 1).getComponent().getClassName());
        assertNull(route(JREventActivity.class, 1));
        Intent hangUp = route(JREventActivity.class, 2);
        assertEquals(JREventActivity.class.getName(), hangUp.getComponent().getClassName());
        assertNull(hangUp.getCharSequenceExtra("ip"));
        assertEquals(VisibleActivity.class.getName(), route(VisibleActivity.class, 2).getComponent().getClassName());
        assertNull(route(SmartHomeMainActivity.class, 2));
    }

    /** The screen started for a JRService event while the given one is on top, or null. */
    private static Intent route(Class<?> top, int param) {
        AppHarness.onTop(top);
        Intent event = new Intent("com.pelsatec.smarthome.JREvent");
        event.putExtra("param", param);
        if (param == 1) {
            event.putExtra("ip", RING);
        }
        new JREventReceiver().onReceive(AppHarness.app(), event);
        Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
        if (started != null && param == 1) {
            assertEquals(RING, started.getCharSequenceExtra("ip").toString());
        }
        return started;
    }
}
