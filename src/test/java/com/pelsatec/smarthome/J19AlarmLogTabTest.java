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

    /**
     * Moves a finger over the first row through these x positions, 20 ms apart, until the password is asked.
     * Robolectric draws no frames: the row's slide-out runs as the screen is drawn.
     */
    private static void swipe(final SecurityAlarmActivity centre, ListView list, int... xs) throws Exception {
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(AppHarness.touch(action, t + 20 * i, xs[i], y));
        }
        final Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        assertTrue(AppHarness.await(() -> {
            centre.getWindow().getDecorView().draw(frame);
            return ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing();
        }));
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
        swipe(centre, list, 250, 200, 100, 50);
        password("1234");
        assertTrue(AppHarness.awaitToast(R.string.password_error));
        password(AppHarness.ALARM_PASSWORD);
        assertTrue(AppHarness.await(() -> list.getChildCount() == 2));
        assertEquals(2, log.getAlarmLogs().size());
        assertEquals("厨房燃气报警", log.getAlarmLogs().get(0).log);

        // a short quick fling slides the next one out too
        swipe(centre, list, 250, 235, 220, 210);
        password(AppHarness.ALARM_PASSWORD);
        assertTrue(AppHarness.await(() -> list.getChildCount() == 1));

        centre.findViewById(R.id.btn_clear_log).performClick();
        password(AppHarness.ALARM_PASSWORD);
        assertTrue(AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.await(() -> list.getChildCount() == 0));
        assertTrue(log.getAlarmLogs().isEmpty());
    }
}
