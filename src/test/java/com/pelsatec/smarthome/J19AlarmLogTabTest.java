package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.SecurityAlarmActivity;
import com.pelsatec.smarthome.sqlite.AlarmLog;
import com.pelsatec.smarthome.widget.PasswordDialog;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J19: the security centre's alarm log tab: delete one by swiping, or clear all. */
@RunWith(RobolectricTestRunner.class)
public class J19AlarmLogTabTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** Enters the password into the dialog now shown and confirms it. */
    private static void password(String text) {
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_password_input)).setText(text);
        dialog.findViewById(R.id.btn_password_ok).performClick();
    }

    @Test
    public void aSwipeAndThePasswordDeleteOneAndClearAllEmptiesTheLog() throws Exception {
        final AlarmLog log = new AlarmLog(AppHarness.app());
        log.addAlarmLog("客厅红外报警", 2, 0, 1000);
        log.addAlarmLog("厨房燃气报警", 9, 0, 2000);
        log.addAlarmLog("紧急求助", 6, 0, 3000);
        AppHarness.startGateway();
        AppHarness.onTop(SecurityAlarmActivity.class);
        AppHarness.connectAndDownload();
        final SecurityAlarmActivity centre = Robolectric.buildActivity(SecurityAlarmActivity.class).setup().get();
        centre.findViewById(R.id.rb_alarm).performClick();
        assertTrue(AppHarness.await(() -> centre.findViewById(R.id.swipe_lv) != null));
        final ListView list = (ListView) centre.findViewById(R.id.swipe_lv);
        assertTrue(AppHarness.await(() -> list.getChildCount() == 3));
        assertEquals("紧急求助", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // swipe the newest row away to the left
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, t, 250, y));
        list.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, t + 20, 200, y));
        list.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, t + 40, 100, y));
        list.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, t + 60, 50, y));
        // Robolectric draws no frames: the row's slide-out runs as the screen is drawn
        final Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        assertTrue(AppHarness.await(() -> {
            centre.getWindow().getDecorView().draw(frame);
            return ShadowDialog.getLatestDialog() instanceof PasswordDialog;
        }));
        password("1234");
        assertTrue(AppHarness.awaitToast(R.string.password_error));
        password(AppHarness.ALARM_PASSWORD);
        assertTrue(AppHarness.await(() -> list.getChildCount() == 2));
        assertEquals(2, log.getAlarmLogs().size());
        assertEquals("厨房燃气报警", log.getAlarmLogs().get(0).log);

        centre.findViewById(R.id.btn_clear_log).performClick();
        password(AppHarness.ALARM_PASSWORD);
        assertTrue(AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.await(() -> list.getChildCount() == 0));
        assertTrue(log.getAlarmLogs().isEmpty());
    }
}
