package com.pelsatec.smarthome.player;

import static com.pelsatec.smarthome.AppHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.pelsatec.smarthome.AppHarness;
import com.pelsatec.smarthome.player.dh.DHVideoMonitor;
import com.pelsatec.smarthome.player.hc.HCVideoMonitor;
import com.pelsatec.smarthome.player.hsl.HSLVideoMonitor;
import com.pelsatec.smarthome.service.BridgeService;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.videogo.openapi.EZOpenSDK;

import dhcamera.DhCamera;
import ezviz.EzvizCloud;
import hsl.p2pipcam.nativecaller.IpCamera;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which PTZ command each player sends for a swipe, a drag, a pinch and the release. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtzRulesTest {
    private final List<Integer> status = new ArrayList<Integer>();
    private final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            status.add(msg.arg1);
        }
    };

    @Test
    public void dahuaSwipeTurnsTheWaySwipedAndPinchZooms() throws Exception {
        DhCamera camera = new DhCamera(37777, "admin", "secret");
        camera.start();
        try {
            SurfaceView view = new SurfaceView(AppHarness.app());
            view.layout(0, 0, 600, 600);
            DHVideoMonitor player = new DHVideoMonitor(screen, view);
            player.init();
            MonitorInfo.Monitor m = camera("");
            m.setIp("127.0.0.1");
            m.setPort(37777);
            m.setUsername("admin");
            m.setPassword("secret");
            player.login(m);
            assertTrue(AppHarness.await(() -> status.contains(BaseMonitor.login_success)));
            // right, left, down, up: more than a sixth of the picture along the longer axis
            float[][] swipes = { { 100, 300, 400, 350 }, { 400, 300, 100, 250 }, { 300, 100, 350, 400 },
                    { 300, 400, 250, 100 } };
            for (int command = 3; command >= 0; command--) {
                float[] s = swipes[3 - command];
                view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, s[0], s[1]));
                view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, (s[0] + s[2]) / 2, (s[1] + s[3]) / 2));
                view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, s[2], s[3]));
                assertEquals(command, camera.ptzCommand);
                assertTrue(camera.ptzMoving);
                assertTrue(AppHarness.await(() -> !camera.ptzMoving));
            }
            pinch(view, 20, 200);
            assertEquals(4, camera.ptzCommand);
            pinch(view, 200, 20);
            assertEquals(5, camera.ptzCommand);
            player.distroyMonitor();
        } finally {
            camera.stop();
        }
    }

    @Test
    public void hslDragTurnsTheWayDraggedAndReleaseStops() throws Exception {
        IpCamera camera = IpCamera.add("CAM-PTZ-RULES", "admin", "");
        Robolectric.buildService(BridgeService.class).create();
        GLSurfaceView view = new GLSurfaceView(AppHarness.app());
        HSLVideoMonitor player = new HSLVideoMonitor(screen, view, AppHarness.app());
        player.init();
        player.login(camera("CAM-PTZ-RULES"));
        assertTrue(AppHarness.await(() -> status.contains(100)));
        // right 6, left 4, down 2, up 0; each stop is the next code
        int[] commands = { 6, 4, 2, 0 };
        float[][] drags = { { 10, 0 }, { -10, 0 }, { 0, 10 }, { 0, -10 } };
        for (int i = 0; i < commands.length; i++) {
            drag(view, drags[i][0], drags[i][1]);
            assertEquals(commands[i], camera.getPtz());
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 100, 100));
            assertEquals(commands[i] + 1, camera.getPtz());
        }
    }

    @Test
    public void ezvizDragTurnsTheOppositeWayAndReleaseStops() throws Exception {
        EZOpenSDK.initLib(AppHarness.app(), "key", "");
        EzvizCloud.Camera camera = EzvizCloud.addCamera("C-PTZ-RULES", "门口");
        EZOpenSDK.getInstance().openLoginPage();
        SurfaceView view = new SurfaceView(AppHarness.app());
        HCVideoMonitor player = new HCVideoMonitor(AppHarness.app(), view, screen);
        player.changeChannel(camera("C-PTZ-RULES"));
        String[] commands = { "EZPTZCommandLeft", "EZPTZCommandRight", "EZPTZCommandUp", "EZPTZCommandDown" };
        float[][] drags = { { 10, 0 }, { -10, 0 }, { 0, 10 }, { 0, -10 } };
        for (int i = 0; i < commands.length; i++) {
            drag(view, drags[i][0], drags[i][1]);
            // the calls go out on a thread of their own
            final String command = commands[i];
            assertTrue(AppHarness.await(() -> command.equals(camera.ptzCommand) && camera.ptzMoving));
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 100, 100));
            assertTrue(AppHarness.await(() -> !camera.ptzMoving));
        }
    }

    private static MonitorInfo.Monitor camera(String uuid) {
        MonitorInfo.Monitor m = new MonitorInfo.Monitor();
        m.setUuid(uuid);
        return m;
    }

    private static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 100 + dx, 100 + dy));
    }

    /** Two fingers from d0 apart to d1 apart. */
    private static void pinch(View view, float d0, float d1) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 300, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 300, 300, 300 + d0, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 20, 300, 300, 300 + d1, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 300, 300));
    }
}
