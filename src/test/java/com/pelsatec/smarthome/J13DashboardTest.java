package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.AtyAlarmDialog;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: the main screen's rotating sensor readout and its alarm indicator. */
@RunWith(RobolectricTestRunner.class)
public class J13DashboardTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void sensorTextCyclesEveryThreeSecondsAndTheAlarmIconFlashesWhileAnAlarmIsOn() throws Exception {
        AppHarness.startGateway();
        AppHarness.onTop(SmartHomeMainActivity.class);
        AppHarness.connectAndDownload();
        SmartHomeMainActivity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        final TextView sensor = (TextView) main.findViewById(R.id.txt_sencor);
        assertTrue(AppHarness.await(() -> sensor.getText().toString().equals("客厅\n温度\n温度：23.5")));
        long shown = SystemClock.uptimeMillis();
        assertTrue(AppHarness.await(() -> sensor.getText().toString().equals("客厅\n湿度\n湿度：55.0")));
        assertEquals(3000, SystemClock.uptimeMillis() - shown, 50);
        assertTrue(AppHarness.await(() -> sensor.getText().toString().equals("客厅\n光照\n光照：320.0")));

        final ImageView alarm = (ImageView) main.findViewById(R.id.img_alarm);
        final View shield = main.findViewById(R.id.img_security);
        final AnimationDrawable flashing = (AnimationDrawable) alarm.getDrawable();
        // a one-character alarm text counts as no alarm
        GatewayStub.raiseAlarm(1, "a");
        AppHarness.idle(5000);
        assertEquals(View.VISIBLE, shield.getVisibility());
        GatewayStub.raiseAlarm(2, "客厅红外报警");
        assertTrue(AppHarness.await(() -> alarm.getVisibility() == View.VISIBLE && flashing.isRunning()
                && shield.getVisibility() == View.GONE));
        // the gateway ends the alarm; its removal reaches the alarm popup, which clears it
        GatewayStub.stopAlarm();
        assertTrue(AppHarness.await(() -> {
            Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
            if (started != null && started.getBooleanExtra("isRemoveAlarm", false)) {
                Robolectric.buildActivity(AtyAlarmDialog.class, started).setup();
            }
            return shield.getVisibility() == View.VISIBLE && alarm.getVisibility() == View.GONE && !flashing.isRunning();
        }));
    }
}
