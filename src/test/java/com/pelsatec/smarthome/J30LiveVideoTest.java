package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.company.PlaySDK.IPlaySDK;
import com.pelsatec.smarthome.activitys.VideoMonitorActivity;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import dhcamera.DhCamera;
import dhcamera.P2PServer;
import gateway.GatewayStub;
import hsl.p2pipcam.nativecaller.IpCamera;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J30: the video screen (main btn_main_video) lists the home's cameras and plays them; EZVIZ: J30EzvizVideoTest. */
@RunWith(RobolectricTestRunner.class)
public class J30LiveVideoTest {
    private DhCamera recorder;
    private P2PServer p2p;

    @After
    public void tearDown() {
        GatewayStub.stop();
        if (recorder != null) {
            recorder.stop();
            p2p.stop();
        }
    }

    @Test
    public void dahuaDirectAndP2pThenHslWithTheRoomsDevices() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        // without the cloud account entry, which would stand for the whole list (J30EzvizVideoTest)
        List<MonitorInfo.Monitor> cams = AppHarness.keepCameras(0, 1);
        // no gateway list gives a camera its room: this home has them in the living room
        for (MonitorInfo.Monitor m : cams) {
            m.setRoom(0x101);
        }
        new MonitorInfo(AppHarness.app()).saveMonitors(cams);
        MonitorInfo.Monitor direct = cams.get(0);
        MonitorInfo.Monitor viaP2p = cams.get(1);
        recorder = new DhCamera(direct.getPort(), direct.getUsername(), direct.getPassword());
        recorder.start();
        p2p = new P2PServer(viaP2p.getServerPort(), viaP2p.getKey());
        p2p.start();
        recorder.registerWith(viaP2p.getServerPort(), viaP2p.getUuid());
        final IpCamera hsl = IpCamera.add(cams.get(2).getUuid(), "admin", "");
        Robolectric.buildService(BridgeService.class).create();

        VideoMonitorActivity a = Robolectric.buildActivity(VideoMonitorActivity.class).setup().get();
        assertEquals("一楼-客厅", ((TextView) a.findViewById(R.id.txt_monitor_title)).getText().toString());
        final SurfaceView dh = (SurfaceView) a.findViewById(R.id.view_PlayWindow_dh);
        assertTrue(AppHarness.await(() -> IPlaySDK.playedBytes(dh) > 0));

        ListView list = cameraList(a);
        assertEquals(3, list.getCount());
        assertEquals(viaP2p.getName(), list.getItemAtPosition(1).toString());
        shadowOf(list).performItemClick(1);
        assertEquals(0, IPlaySDK.playedBytes(dh));
        assertTrue(AppHarness.await(() -> IPlaySDK.playedBytes(dh) > 0));

        shadowOf(cameraList(a)).performItemClick(2);
        assertTrue(AppHarness.awaitToast(R.string.video_hsl_online));
        assertTrue(AppHarness.await(() -> hsl.getPlayers() == 1));

        // the gateway's link drops and comes back: the camera chosen last plays again
        AppHarness.offline();
        GatewayStub.setOnline(true);
        assertTrue(AppHarness.awaitToast(R.string.conntioned));
        assertTrue(AppHarness.awaitToast(R.string.video_hsl_online));
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_PlayWindow_hsl).getVisibility());

        final ListView devices = (ListView) a.findViewById(R.id.lv_monitor_dev);
        View light = devices.getChildAt(0);
        assertEquals("吊灯", ((TextView) light.findViewById(R.id.txt_dev_name)).getText().toString());
        light.findViewById(R.id.btn_dev_control).performClick();
        assertTrue(AppHarness.await(() -> shadowOf(((ImageButton) devices.getChildAt(0)
                .findViewById(R.id.btn_dev_control)).getDrawable()).getCreatedFromResId() == R.drawable.btn_dev_open_gray));
    }

    private static ListView cameraList(VideoMonitorActivity a) {
        a.findViewById(R.id.btn_part).performClick();
        return (ListView) shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView();
    }
}
