package com.videogo.voicetalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsatec.smarthome.AppHarness;
import com.videogo.camera.CameraInfoEx;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ezviz.EzvizCloud;

/** Two-way talk with a camera of the account: the user's voice reaches the camera and its volume the handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EZVoiceTalkManagerTest {

    @Test
    public void talksOverLanRelay() throws Exception {
        talk("C00000001", true);
    }

    @Test
    public void talksOverTalkServer() throws Exception {
        talk("C00000002", false);
    }

    private void talk(String serial, boolean inLan) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EZOpenSDK.initLib(app, "key", "");
        EzvizCloud.Camera camera = EzvizCloud.addCamera(serial, "门口");
        camera.inLan = inLan;
        EZOpenSDK.getInstance().openLoginPage();
        AppHarness.speakLoudly();
        final List<Integer> volumes = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertTrue("talk failed: " + msg.arg1, msg.what == 116);
                volumes.add(msg.arg1);
            }
        };
        EZVoiceTalkManager manager = new EZVoiceTalkManager(app);
        manager.setCameraInfo(new CameraInfoEx(serial, camera.channelNo), 0);
        manager.setHandler(handler);
        manager.setReportTalkVolume(true);
        manager.startVoiceTalk();
        for (int i = 0; i < 250 && (volumes.isEmpty() || camera.speaker.size() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.stopVoiceTalk();
        assertTrue("no volume report", !volumes.isEmpty() && volumes.get(0) > 0);
        assertTrue("camera heard nothing", camera.speaker.size() > 0);
    }
}
