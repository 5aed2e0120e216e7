package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.AtyAlarmDialog;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.sqlite.AlarmLog;
import com.pelsatec.smarthome.widget.PasswordDialog;

import gateway.GatewayStub;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J16: a gateway alarm pops up through the broadcast and JYAlarmReceiver, sounds, and is logged. */
@RunWith(RobolectricTestRunner.class)
public class J16AlarmPopupTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** The popup JYAlarmReceiver starts for the next alarm. */
    private static ActivityController<AtyAlarmDialog> popup() throws Exception {
        final Intent[] alarm = new Intent[1];
        assertTrue(AppHarness.await(() -> {
            Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
            if (started != null && !started.getBooleanExtra("isRemoveAlarm", true)) {
                alarm[0] = started;
            }
            return alarm[0] != null;
        }));
        return Robolectric.buildActivity(AtyAlarmDialog.class, alarm[0]).setup();
    }

    @Test
    public void popupSoundsAndLogsTheAlarmAndCloses() throws Exception {
        AppHarness.startGateway();
        AppHarness.onTop(SmartHomeMainActivity.class);
        List<MediaPlayer> sounds = AppHarness.recordSounds();
        AppHarness.connectAndDownload();

        GatewayStub.raiseAlarm(2, "客厅红外报警");
        ActivityController<AtyAlarmDialog> shown = popup();
        AtyAlarmDialog popup = shown.get();
        assertEquals("客厅红外报警", ((TextView) popup.findViewById(R.id.txt_dialog_content)).getText().toString());
        assertEquals(R.raw.hw, AppHarness.playing(sounds));
        assertTrue(sounds.get(sounds.size() - 1).isLooping());
        assertEquals("客厅红外报警", new AlarmLog(AppHarness.app()).getAlarmLogs().get(0).log);
        // "I know"
        popup.findViewById(R.id.cancel_btn).performClick();
        assertTrue(popup.isFinishing());
        shown.pause();
        assertEquals(0, AppHarness.playing(sounds));

        // disarm with the password: the gateway stops the alarm
        GatewayStub.raiseAlarm(9, "厨房燃气报警");
        popup = popup().get();
        assertEquals(R.raw.rq, AppHarness.playing(sounds));
        popup.findViewById(R.id.confirm_btn).performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.txt_password_input);
        input.setText("1234");
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(AppHarness.awaitToast(R.string.password_error));
        input.setText(AppHarness.ALARM_PASSWORD);
        dialog.findViewById(R.id.btn_password_ok).performClick();
        final AtyAlarmDialog disarmed = popup;
        assertTrue(AppHarness.await(() -> disarmed.isFinishing()));
        assertFalse(dialog.isShowing());

        // the alarm ends at the gateway: its removal event closes the popup
        GatewayStub.raiseAlarm(6, "紧急求助");
        shown = popup();
        GatewayStub.stopAlarm();
        final Intent[] removal = new Intent[1];
        assertTrue(AppHarness.await(() -> (removal[0] = shadowOf(AppHarness.app()).getNextStartedActivity()) != null
                && removal[0].getBooleanExtra("isRemoveAlarm", false)));
        shown.newIntent(removal[0]);
        assertTrue(shown.get().isFinishing());
        assertEquals(0, AppHarness.playing(sounds));
    }
}
