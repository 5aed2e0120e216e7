package com.pelsatec.smarthome;

import static com.pelsatec.smarthome.J24AppliancePanelsTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.activitys.AboutUsActivity;
import com.pelsatec.smarthome.activitys.AlarmSettingActivity;
import com.pelsatec.smarthome.activitys.ImprintActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J26: the alarm settings' toggles are saved to the user, push goes on and off, imprint and about open. */
@RunWith(RobolectricTestRunner.class)
public class J26AlarmSettingsTest {

    private static void opens(Activity screen, int id, Class<? extends Activity> page, int versionId) {
        screen.findViewById(id).performClick();
        Activity opened = Robolectric.buildActivity(page, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) opened.findViewById(versionId)).getText().length() > 0);
    }

    @Test
    public void togglesAreSavedOnPauseAndPushReachesThePushClient() throws Exception {
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        ConnectionManager.getInstance().initialize(app);
        Robolectric.setupActivity(AlarmSettingActivity.class).findViewById(R.id.ib_alarm_set_vb).performClick();
        assertTrue(AppHarness.awaitToast(R.string.please_login));

        UserInfo users = new UserInfo(app);
        users.saveUser(AppHarness.USER, AppHarness.PASSWORD, "phone");
        app.getSessionUser();
        ActivityController<AlarmSettingActivity> controller = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        Activity screen = controller.get();
        assertEquals(R.drawable.button_open, image(screen, R.id.ib_alarm_set_vb));
        assertEquals(R.drawable.button_open, image(screen, R.id.ib_alarm_set_push));

        screen.findViewById(R.id.ib_alarm_set_vb).performClick();
        screen.findViewById(R.id.ib_alarm_set_window).performClick();
        screen.findViewById(R.id.ib_alarm_set_push).performClick();
        assertEquals(R.drawable.button_close, image(screen, R.id.ib_alarm_set_vb));
        assertEquals(R.drawable.button_open, image(screen, R.id.ib_alarm_set_window));
        assertEquals(R.drawable.button_close, image(screen, R.id.ib_alarm_set_push));
        assertTrue(JPushInterface.isPushStopped(app));
        controller.pause();
        UserInfo.SessionUser saved = users.getAllUsers().get(0);
        assertEquals(0, saved.userVb);
        assertEquals(1, saved.userRing);
        assertEquals(0, saved.userPush);
        assertEquals(1, saved.userPushWindow);
        // opened again, the screen shows the saved toggles
        assertEquals(R.drawable.button_open, image(Robolectric.setupActivity(AlarmSettingActivity.class), R.id.ib_alarm_set_window));

        controller.resume();
        screen.findViewById(R.id.ib_alarm_set_push).performClick();
        assertFalse(JPushInterface.isPushStopped(app));

        opens(screen, R.id.layout_setting_Imprint, ImprintActivity.class, R.id.txt_imprint_version);
        opens(screen, R.id.layout_about_us, AboutUsActivity.class, R.id.txt_imprint_version);
    }
}
