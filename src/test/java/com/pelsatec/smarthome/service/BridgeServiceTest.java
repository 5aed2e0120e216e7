package com.pelsatec.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelsatec.smarthome.config.DataImporter;
import com.pelsatec.smarthome.player.hsl.DeviceStatusListener;
import com.pelsatec.smarthome.sqlite.MonitorInfo;

import hsl.p2pipcam.nativecaller.IpCamera;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeServiceTest {

    @Test
    public void databaseCameraIsLoggedInAndItsAlarmBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IpCamera.add("HSL-000001-ABCDE", "admin", "");
        // an HSL (merchant 1) camera row, as the gateway's monitor list stores it
        new DataImporter(app).importData(18, "[{\"CMD\":\"11\",\"name\":\"门口\"},{\"CMD\":\"12\",\"name\":\"1\"},"
                + "{\"CMD\":\"17\",\"name\":\"admin\"},{\"CMD\":\"18\",\"name\":\"\"},{\"CMD\":\"1A\",\"name\":\"HSL-000001-ABCDE\"}]");
        final long[] online = { -1 };
        final CountDownLatch opened = new CountDownLatch(1);
        BridgeService.setDeviceStatusListener(new DeviceStatusListener() {
            @Override
            public void receiveDeviceStatus(long userId, int status) {
                if (status == 100) {
                    online[0] = userId;
                    opened.countDown();
                }
            }
        });

        Robolectric.buildService(BridgeService.class).create();
        assertTrue(opened.await(5, TimeUnit.SECONDS));

        IpCamera.raiseAlarm("HSL-000001-ABCDE", 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.pelsatec.smarthome.hsl", sent.get(0).getAction());
        assertEquals(online[0], sent.get(0).getLongExtra("userid", -1));
        int monitorId = new MonitorInfo(app).getMonitors().get(0).getId();
        assertEquals(monitorId, sent.get(0).getIntExtra("monitorid", -1));
    }
}
