package com.pelsatec.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.NetSettingActivity;
import com.pelsatec.smarthome.activitys.RegisterActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J04: sign-up from the login tab creates the account on the relay. */
@RunWith(RobolectricTestRunner.class)
public class J04SignUpTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static Activity signUp(Activity net, String confirmation) {
        net.findViewById(R.id.btn_net_register).performClick();
        Activity screen = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.txt_register_name)).setText("13700137000");
        ((EditText) screen.findViewById(R.id.txt_register_email)).setText("new@example.com");
        ((EditText) screen.findViewById(R.id.txt_register_password)).setText("abc123");
        ((EditText) screen.findViewById(R.id.txt_register_password2)).setText(confirmation);
        screen.findViewById(R.id.btn_register).performClick();
        return screen;
    }

    @Test
    public void newNameIsCreatedOnceAndTheConfirmationMustMatch() throws Exception {
        AppHarness.startGateway();
        ConnectionManager.getInstance().initialize(AppHarness.app());
        // as on a real start, the relay link has its key (the first periodic tick) before anyone types
        AppHarness.idle(3500);
        Activity net = Robolectric.setupActivity(NetSettingActivity.class);

        signUp(net, "abc124");
        assertTrue(AppHarness.awaitToast(R.string.input_password_not_same));

        final Activity screen = signUp(net, "abc123");
        assertTrue(AppHarness.await(() -> screen.isFinishing()));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.register_success)));

        // the relay knows the name now: the same sign-up is refused with its reply code's text
        signUp(net, "abc123");
        final String refused = screen.getResources().getStringArray(R.array.error_code)[1];
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(refused)));
    }
}
