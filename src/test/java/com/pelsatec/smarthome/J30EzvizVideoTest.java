package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelsatec.smarthome.activitys.VideoMonitorActivity;

import ezviz.EzvizCloud;
import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J30, EZVIZ: the gateway's cloud entry stands for the account's cameras, listed and played after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class J30EzvizVideoTest {

    @After
    public void tearDown() {
        GatewayStub.stop();
    }

    @Test
    public void accountCameraPlaysAfterSignIn() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        EzvizCloud.Camera cam = EzvizCloud.addCamera("C90000001", "后院");
        ActivityController<VideoMonitorActivity> c = Robolectric.buildActivity(VideoMonitorActivity.class).setup();
        // not signed in yet: no camera to switch to, and the login page is open
        c.get().findViewById(R.id.btn_part).performClick();
        assertTrue(AppHarness.awaitToast(R.string.no_video_dev));
        // its OAuth broadcast brings the screen back with the account's cameras; the player signs in too
        c.newIntent(nextScreen());
        c.newIntent(nextScreen());
        assertTrue(AppHarness.await(() -> cam.viewers.get() == 1));
        c.get().findViewById(R.id.btn_part).performClick();
        ListView list = (ListView) shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView();
        assertEquals("后院", list.getItemAtPosition(0).toString());
        c.destroy();
        assertEquals(0, cam.viewers.get());
    }

    /** The screen EzvizBroadcastReceiver starts on the login page's OAuth broadcast. */
    static Intent nextScreen() throws Exception {
        Intent next = AppHarness.nextStarted();
        assertEquals(2, next.getIntExtra("merchant", -1));
        return next;
    }
}
