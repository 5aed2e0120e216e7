package com.pelsatec.smarthome;

import static com.pelsatec.smarthome.AppHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.pelsatec.smarthome.activitys.VideoMonitorActivity;

import ezviz.EzvizCloud;
import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J31, EZVIZ: a drag on the picture turns the cloud camera, and talk reaches its speaker. */
@RunWith(RobolectricTestRunner.class)
public class J31EzvizControlsTest {

    @After
    public void tearDown() {
        GatewayStub.stop();
    }

    @Test
    public void dragTurnsAndTalkIsHeard() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        final EzvizCloud.Camera cam = EzvizCloud.addCamera("C90000002", "后院");
        ActivityController<VideoMonitorActivity> c = Robolectric.buildActivity(VideoMonitorActivity.class).setup();
        c.newIntent(J30EzvizVideoTest.nextScreen());
        c.newIntent(J30EzvizVideoTest.nextScreen());
        assertTrue(AppHarness.await(() -> cam.viewers.get() == 1));

        View picture = c.get().findViewById(R.id.view_PlayWindow_dh);
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 100, 120));
        assertTrue(AppHarness.await(() -> "EZPTZCommandUp".equals(cam.ptzCommand) && cam.ptzMoving));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 100, 120));
        assertTrue(AppHarness.await(() -> !cam.ptzMoving));
        // the stop is for the turn that was started
        assertEquals("EZPTZCommandUp", cam.ptzCommand);

        // the user speaks into the phone
        AppHarness.speakLoudly();
        c.get().findViewById(R.id.btn_start_talk).performClick();
        assertTrue(AppHarness.await(() -> cam.speaker.size() > 0));
    }
}
