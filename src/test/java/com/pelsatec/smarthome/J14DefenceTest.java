package com.pelsatec.smarthome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;

import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.widget.PasswordDialog;

import gateway.GatewayStub;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14: arming at once and disarming after the alarm password, from the main screen's shield. */
@RunWith(RobolectricTestRunner.class)
public class J14DefenceTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static boolean highlighted(View row) {
        return row.getBackground() != null
                && shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.menu_list_bg_press;
    }

    @Test
    public void armsAtOnceAndDisarmsAfterThePassword() throws Exception {
        AppHarness.startGateway();
        AppHarness.onTop(SmartHomeMainActivity.class);
        final List<MediaPlayer> sounds = AppHarness.recordSounds();
        AppHarness.connectAndDownload();
        SmartHomeMainActivity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        main.findViewById(R.id.img_security).performClick();
        Dialog defence = ShadowDialog.getLatestDialog();
        final View arm = defence.findViewById(R.id.layout_protection);
        final View disarm = defence.findViewById(R.id.layout_chefang);
        // the gateway stands disarmed
        assertTrue(AppHarness.await(() -> highlighted(disarm) && !highlighted(arm)));

        arm.performClick();
        assertTrue(AppHarness.await(() -> highlighted(arm) && !highlighted(disarm)));
        assertTrue(AppHarness.await(() -> AppHarness.playing(sounds) == R.raw.shefang));

        disarm.performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.txt_password_input);
        input.setText("1234");
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(AppHarness.awaitToast(R.string.password_error));
        assertTrue(highlighted(arm));
        input.setText(AppHarness.ALARM_PASSWORD);
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(AppHarness.await(() -> highlighted(disarm) && !highlighted(arm)));
        assertTrue(AppHarness.await(() -> AppHarness.playing(sounds) == R.raw.chefang));
        assertFalse(dialog.isShowing());
    }
}
