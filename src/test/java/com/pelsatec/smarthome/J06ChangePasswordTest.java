package com.pelsatec.smarthome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.activitys.UpdatePWActivity;
import com.pelsatec.smarthome.activitys.UserMgrActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J06: a new login password is set on the relay; the app logs out and only the main screen stays. */
@RunWith(RobolectricTestRunner.class)
public class J06ChangePasswordTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static void type(Activity screen, String old, String pw, String again) {
        ((EditText) screen.findViewById(R.id.txt_opw)).setText(old);
        ((EditText) screen.findViewById(R.id.txt_pw)).setText(pw);
        ((EditText) screen.findViewById(R.id.txt_user_password1)).setText(again);
        screen.findViewById(R.id.btn_update_pw).performClick();
    }

    @Test
    public void newPasswordLogsOutToTheMainScreen() throws Exception {
        AppHarness.startGateway();
        final ConnectionManager api = AppHarness.connect();
        Activity main = Robolectric.setupActivity(SmartHomeMainActivity.class);
        Activity users = Robolectric.setupActivity(UserMgrActivity.class);
        users.findViewById(R.id.btn_user_update_pw).performClick();
        final Activity screen = Robolectric.buildActivity(UpdatePWActivity.class,
                shadowOf(users).getNextStartedActivity()).setup().get();

        type(screen, AppHarness.PASSWORD, "654321", "654322");
        assertTrue(AppHarness.awaitToast(R.string.input_password_not_same));

        type(screen, AppHarness.PASSWORD, "654321", "654321");
        assertTrue(AppHarness.await(() -> screen.isFinishing()));
        assertTrue(users.isFinishing());
        assertFalse(main.isFinishing());
        assertFalse(api.isConnected());

        // the relay took the new password: the old one is refused now
        api.initialize(AppHarness.app());
        api.connectAccount(AppHarness.USER, AppHarness.PASSWORD, AppHarness.MAC, "phone");
        final String refused = main.getResources().getStringArray(R.array.error_code)[1];
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(refused)));
        api.connectAccount(AppHarness.USER, "654321", AppHarness.MAC, "phone");
        assertTrue(AppHarness.await(() -> api.isConnected()));
    }
}
