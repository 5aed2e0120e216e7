package com.pelsatec.smarthome;

import static com.pelsatec.smarthome.AppHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.company.PlaySDK.IPlaySDK;
import com.pelsatec.smarthome.activitys.VideoMonitorActivity;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import dhcamera.DhCamera;
import gateway.GatewayStub;
import hsl.p2pipcam.nativecaller.IpCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWifiInfo;

/** J31: the video screen's gestures and buttons reach a Dahua and an HSL camera; EZVIZ: J31EzvizControlsTest. */
@RunWith(RobolectricTestRunner.class)
public class J31CameraControlsTest {
    private DhCamera recorder;

    @After
    public void tearDown() {
        GatewayStub.stop();
        if (recorder != null) {
            recorder.stop();
        }
    }

    @Test
    public void dahuaFlingAndPinchThenHslDragTalkAlarmAndWifi() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        List<MonitorInfo.Monitor> cams = AppHarness.keepCameras(0, 1);
        // with no camera the screen's buttons do nothing
        new MonitorInfo(AppHarness.app()).saveMonitors(new ArrayList<MonitorInfo.Monitor>());
        VideoMonitorActivity none = Robolectric.buildActivity(VideoMonitorActivity.class).setup().get();
        none.findViewById(R.id.btn_start_talk).performClick();
        none.findViewById(R.id.btn_setting_param).performClick();
        new MonitorInfo(AppHarness.app()).saveMonitors(cams);
        recorder = new DhCamera(cams.get(0).getPort(), cams.get(0).getUsername(), cams.get(0).getPassword());
        recorder.start();
        final IpCamera hsl = IpCamera.add(cams.get(2).getUuid(), "admin", "");
        Robolectric.buildService(BridgeService.class).create();
        final VideoMonitorActivity a = Robolectric.buildActivity(VideoMonitorActivity.class).setup().get();
        final SurfaceView dh = (SurfaceView) a.findViewById(R.id.view_PlayWindow_dh);
        assertTrue(AppHarness.await(() -> IPlaySDK.playedBytes(dh) > 0));

        // a swipe shorter than a sixth of the picture does not move the camera
        swipe(dh, 100, 130);
        assertEquals(-1, recorder.ptzCommand);
        swipe(dh, 100, 250);
        assertEquals(3, recorder.ptzCommand);
        assertTrue(recorder.ptzMoving);
        assertTrue(AppHarness.await(() -> !recorder.ptzMoving));
        dh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        dh.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 100, 100, 120, 100));
        dh.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 20, 100, 100, 200, 100));
        assertEquals(4, recorder.ptzCommand);

        a.findViewById(R.id.btn_part).performClick();
        shadowOf((ListView) shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView()).performItemClick(2);
        assertTrue(AppHarness.awaitToast(R.string.video_hsl_online));
        View gl = a.findViewById(R.id.view_PlayWindow_hsl);
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 110, 100));
        assertEquals(6, hsl.getPtz());
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 110, 100));
        assertEquals(7, hsl.getPtz());

        final AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        a.findViewById(R.id.btn_start_talk).performClick();
        assertTrue(AppHarness.await(() -> hsl.getHeard() > 0));
        // the talk ends: the camera is heard again
        a.findViewById(R.id.btn_start_talk).performClick();
        final long before = played.get();
        assertTrue(AppHarness.await(() -> played.get() > before));
        a.findViewById(R.id.btn_setting_param).performClick();
        JSONObject alarm = new JSONObject(hsl.getParam(8215));
        assertEquals(1, alarm.getInt("motion_armed"));
        assertEquals(1, alarm.getInt("motion_sensitivity"));
        a.findViewById(R.id.btn_get_param).performClick();
        assertTrue(AppHarness.await(() -> hsl.getReads() == 1));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("MyHome");
        shadowOf((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        a.findViewById(R.id.btn_start_talk1).performClick();
        JSONObject sent = new JSONObject(hsl.getParam(8210));
        assertEquals(wifi.getSSID(), sent.getString("ssid"));
        assertEquals("12345679", sent.getString("wpa_psk"));
    }

    /** A quick swipe along the picture from x0 to x1. */
    private static void swipe(View v, float x0, float x1) {
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x0, 100));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, (x0 + x1) / 2, 100));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, x1, 100));
    }
}
