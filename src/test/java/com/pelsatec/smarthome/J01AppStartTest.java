package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.util.CommonUtils;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the launcher screen logs in with the saved session and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class J01AppStartTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** Starts LoadingActivity as the launcher does; returns the intent it opens the next screen with. */
    private static Intent start(long withinMs) throws Exception {
        final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final long t0 = System.currentTimeMillis();
        assertTrue(AppHarness.await(() -> loading.isFinishing()));
        assertTrue(System.currentTimeMillis() - t0 < withinMs);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(SmartHomeMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void noSessionOpensTheMainScreenAtOnceACloudSessionLogsInFirst() throws Exception {
        AppHarness.startGateway();
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();

        // no saved session
        start(1000);
        AppHarness.idle(1000);
        assertTrue(app.deviceNames.isEmpty());
        assertTrue(GatewayStub.identified().isEmpty());

        // a saved cloud session with its gateway
        UserInfo users = new UserInfo(app);
        users.saveUser(AppHarness.USER, AppHarness.PASSWORD, CommonUtils.getDeviceId(app));
        users.setGatewayTag(AppHarness.MAC, users.getAllUsers().get(0).userId);
        Intent main = start(5000);
        assertEquals("我的家", app.deviceNames.get(AppHarness.MAC));
        assertTrue(AppHarness.await(() -> GatewayStub.identified().contains("relay")));
        Robolectric.buildActivity(SmartHomeMainActivity.class, main).setup();

        // no network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(1000);
        assertTrue(AppHarness.awaitToast(R.string.no_net));
    }
}
