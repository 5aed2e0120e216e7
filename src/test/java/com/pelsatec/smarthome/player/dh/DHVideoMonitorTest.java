package com.pelsatec.smarthome.player.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.company.PlaySDK.IPlaySDK;
import com.pelsatec.smarthome.config.DataImporter;
import com.pelsatec.smarthome.player.BaseMonitor;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import dhcamera.DhCamera;
import dhcamera.P2PServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DHVideoMonitorTest {
    // MonitorP2P maps the device's port 37777, so the camera listens there
    private final DhCamera camera = new DhCamera(37777, "admin", "secret");
    private P2PServer p2p;
    private final List<Integer> logins = new CopyOnWriteArrayList<Integer>();
    private SurfaceView view;
    private DHVideoMonitor player;

    @Before
    public void setUp() throws Exception {
        camera.start();
        view = new SurfaceView(RuntimeEnvironment.getApplication());
        player = new DHVideoMonitor(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DHVideoMonitor.DH_WHAT) {
                    logins.add(msg.arg1);
                }
            }
        }, view);
        player.init();
    }

    @After
    public void tearDown() {
        player.stopMonitor();
        player.distroyMonitor();
        camera.stop();
        if (p2p != null) {
            p2p.stop();
        }
    }

    @Test
    public void directLoginPostsSuccessAndStreamReachesThePlayPort() throws Exception {
        loginAndPlay(monitorRow("0", "37777", "secret", "", ""));
    }

    @Test
    public void p2pLoginPostsSuccessAndStreamReachesThePlayPort() throws Exception {
        p2p = new P2PServer(38800, "access-key");
        p2p.start();
        camera.registerWith(38800, "DH-SN-0001");
        // a P2P row: address and port are the P2P server's
        loginAndPlay(monitorRow("1", "38800", "secret", "access-key", "DH-SN-0001"));
    }

    @Test
    public void wrongPasswordPostsFailure() throws Exception {
        player.login(monitorRow("0", "37777", "wrong", "", ""));
        assertEquals(BaseMonitor.login_fail, awaitLogin());
    }

    private void loginAndPlay(MonitorInfo.Monitor row) throws Exception {
        player.login(row);
        assertEquals(BaseMonitor.login_success, awaitLogin());
        player.startMonitor();
        for (int i = 0; i < 100 && IPlaySDK.playedBytes(view) == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(IPlaySDK.playedBytes(view) > 0);
    }

    /** A Dahua (merchant 0) camera row on 127.0.0.1, as the gateway's monitor list stores it. */
    private MonitorInfo.Monitor monitorRow(String p2p, String port, String password, String key, String uuid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DataImporter(app).importData(18, "[{\"CMD\":\"11\",\"name\":\"门口\"},{\"CMD\":\"12\",\"name\":\"0\"},"
                + "{\"CMD\":\"13\",\"name\":\"0\"},{\"CMD\":\"14\",\"name\":\"" + p2p + "\"},"
                + "{\"CMD\":\"15\",\"name\":\"127.0.0.1\"},{\"CMD\":\"16\",\"name\":\"" + port + "\"},"
                + "{\"CMD\":\"17\",\"name\":\"admin\"},{\"CMD\":\"18\",\"name\":\"" + password + "\"},"
                + "{\"CMD\":\"19\",\"name\":\"" + key + "\"},{\"CMD\":\"1A\",\"name\":\"" + uuid + "\"}]");
        return new MonitorInfo(app).getMonitors().get(0);
    }

    private int awaitLogin() throws InterruptedException {
        for (int i = 0; i < 500 && logins.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, logins.size());
        return logins.get(0);
    }
}
