package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;

import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** J29: Back twice within 2 s on the main screen logs out and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class J29ExitTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesTheMenuThenAsksAgainThenExits() throws Exception {
        AppHarness.startGateway();
        AppHarness.connect();
        Activity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        assertTrue(AppHarness.await(() -> GatewayStub.identified().contains("relay")));

        ShadowToast.reset();
        main.findViewById(R.id.btn_setting_menu).performClick();
        AppHarness.idle(300);
        assertTrue(main.findViewById(R.id.btn_set_net).isShown());
        back(main);
        AppHarness.idle(300);
        assertFalse(main.findViewById(R.id.btn_set_net).isShown());
        assertEquals(0, ShadowToast.shownToastCount());

        back(main);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.key_again)));
        AppHarness.idle(2100);
        ShadowToast.reset();
        back(main);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.key_again)));
        assertFalse(main.isFinishing());

        back(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(AppHarness.await(() -> !GatewayStub.identified().contains("relay")));
    }
}
