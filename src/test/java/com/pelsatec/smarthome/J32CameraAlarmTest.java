package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelsatec.smarthome.activitys.VideoMonitorActivity;
import com.pelsatec.smarthome.activitys.VideoMonitorAtyDialog;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import gateway.GatewayStub;
import hsl.p2pipcam.nativecaller.IpCamera;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J32: an HSL camera's alarm opens the video screen on that camera, and while it is open plays it in the popup. */
@RunWith(RobolectricTestRunner.class)
public class J32CameraAlarmTest {

    @After
    public void tearDown() {
        GatewayStub.stop();
    }

    @Test
    public void alarmOpensTheCameraThenItsPopup() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        List<MonitorInfo.Monitor> cams = AppHarness.keepCameras(0, 1);
        MonitorInfo.Monitor baby = cams.get(2);
        final IpCamera hsl = IpCamera.add(baby.getUuid(), "admin", "");
        // the app's start has the service running, logged in to the HSL cameras
        Robolectric.buildService(BridgeService.class).create();

        IpCamera.raiseAlarm(baby.getUuid(), 1);
        Intent alarm = AppHarness.nextStarted();
        assertEquals(VideoMonitorActivity.class.getName(), alarm.getComponent().getClassName());
        ActivityController<VideoMonitorActivity> c =
                Robolectric.buildActivity(VideoMonitorActivity.class, alarm).setup();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.view_PlayWindow_hsl).getVisibility());
        assertTrue(AppHarness.awaitToast(R.string.video_hsl_online));
        assertTrue(AppHarness.await(() -> hsl.getPlayers() == 1));

        // the screen's own session to the camera is no login of the service: its alarm is not announced twice
        IpCamera.raiseAlarm(baby.getUuid(), 1);
        c.newIntent(AppHarness.nextStarted());
        Intent popup = AppHarness.nextStarted();
        AppHarness.idle(500);
        assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
        assertEquals(VideoMonitorAtyDialog.class.getName(), popup.getComponent().getClassName());
        VideoMonitorAtyDialog d = Robolectric.buildActivity(VideoMonitorAtyDialog.class, popup).setup().get();
        assertTrue(AppHarness.await(() -> hsl.getPlayers() == 2));
        d.findViewById(R.id.cancel_btn).performClick();
        assertTrue(d.isFinishing());

        // an alarm of a camera the list does not hold opens the screen with none chosen
        Robolectric.buildActivity(VideoMonitorActivity.class,
                new Intent().putExtra("userid", 1L).putExtra("monitorid", 999)).setup();
    }
}
