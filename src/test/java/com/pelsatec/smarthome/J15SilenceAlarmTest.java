package com.pelsatec.smarthome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelsatec.smarthome.activitys.AtyAlarmDialog;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.widget.PasswordDialog;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J15: silencing an alarm from the main screen's flashing alarm icon. */
@RunWith(RobolectricTestRunner.class)
public class J15SilenceAlarmTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void theGatewayChecksThePasswordAndStopsTheAlarm() throws Exception {
        AppHarness.startGateway();
        AppHarness.onTop(SmartHomeMainActivity.class);
        AppHarness.connectAndDownload();
        SmartHomeMainActivity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        final View alarm = main.findViewById(R.id.img_alarm);
        final View shield = main.findViewById(R.id.img_security);
        GatewayStub.raiseAlarm(9, "厨房燃气报警");
        assertTrue(AppHarness.await(() -> alarm.getVisibility() == View.VISIBLE));

        alarm.performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.txt_password_input);
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertNotNull(input.getError());
        input.setText("1234");
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(AppHarness.awaitToast(R.string.password_error));
        assertTrue(dialog.isShowing());

        input.setText(AppHarness.ALARM_PASSWORD);
        dialog.findViewById(R.id.btn_password_ok).performClick();
        // the gateway's stop comes back as the removal, which the alarm popup clears
        assertTrue(AppHarness.await(() -> {
            Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
            if (started != null && started.getBooleanExtra("isRemoveAlarm", false)) {
                Robolectric.buildActivity(AtyAlarmDialog.class, started).setup();
            }
            return shield.getVisibility() == View.VISIBLE && alarm.getVisibility() == View.GONE;
        }));
        assertFalse(dialog.isShowing());
    }
}
