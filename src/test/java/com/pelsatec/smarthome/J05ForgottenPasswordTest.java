package com.pelsatec.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.FindPWActivity;
import com.pelsatec.smarthome.activitys.NetSettingActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J05: the forgotten-password screen asks the relay for the reset mail of an account. */
@RunWith(RobolectricTestRunner.class)
public class J05ForgottenPasswordTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void knownNameGetsTheMailAnEmptyOneIsAskedFor() throws Exception {
        AppHarness.startGateway();
        ConnectionManager.getInstance().initialize(AppHarness.app());
        Activity net = Robolectric.setupActivity(NetSettingActivity.class);
        net.findViewById(R.id.btn_find_pw).performClick();
        final Activity screen = Robolectric.buildActivity(FindPWActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.btn_find_pwd).performClick();
        assertTrue(AppHarness.awaitToast(R.string.input_userName_hint));

        ((EditText) screen.findViewById(R.id.txt_find_user_name)).setText(AppHarness.USER);
        screen.findViewById(R.id.btn_find_pwd).performClick();
        assertTrue(AppHarness.awaitToast(R.string.check_email_send));
        assertTrue(screen.isFinishing());
    }
}
