package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.NetSettingActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.UserInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J02: cloud login from the network settings' first tab. */
@RunWith(RobolectricTestRunner.class)
public class J02CloudLoginTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void loginSavesTheUserAfterAnEmptyAndAWrongPassword() throws Exception {
        AppHarness.startGateway();
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        // as LoadingActivity leaves the SDK
        ConnectionManager.getInstance().initialize(app);
        ActivityController<NetSettingActivity> controller = Robolectric.buildActivity(NetSettingActivity.class).setup();
        Activity screen = controller.get();
        EditText user = (EditText) screen.findViewById(R.id.txt_user_name);
        EditText password = (EditText) screen.findViewById(R.id.txt_user_password);

        user.setText(AppHarness.USER);
        screen.findViewById(R.id.btn_login).performClick();
        assertTrue(AppHarness.awaitToast(R.string.password_no_null));
        AppHarness.idle(1000);
        assertTrue(app.deviceNames.isEmpty());
        assertTrue(new UserInfo(app).getAllUsers().isEmpty());

        password.setText("000000");
        screen.findViewById(R.id.login_checkbox).performClick();
        screen.findViewById(R.id.btn_login).performClick();
        String refused = app.getResources().getStringArray(R.array.error_code)[1];
        assertTrue(AppHarness.await(() -> ShadowToast.showedToast(refused)));
        assertTrue(app.deviceNames.isEmpty());

        password.setText(AppHarness.PASSWORD);
        screen.findViewById(R.id.btn_login).performClick();
        assertTrue(AppHarness.await(() -> app.deviceNames.size() == 2));
        assertEquals("老家", app.deviceNames.get("00A1B2C3D4E6"));
        UserInfo.SessionUser saved = new UserInfo(app).getAllUsers().get(0);
        assertEquals(1, saved.getUserCurrent());
        assertEquals(AppHarness.USER, saved.getUserName());
        assertEquals(AppHarness.PASSWORD, saved.getPassword());
        assertTrue(app.getSharedPreferences("casaunbe", 0).getBoolean("isAutoLogin", false));

        // the box unchecked as the screen closes turns the auto-login off
        screen.findViewById(R.id.login_checkbox).performClick();
        controller.pause().stop().destroy();
        assertFalse(app.getSharedPreferences("casaunbe", 0).getBoolean("isAutoLogin", true));
    }
}
