package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.GridView;

import com.pelsatec.smarthome.activitys.SecurityAlarmActivity;
import com.pelsatec.smarthome.widget.PasswordDialog;

import gateway.GatewayStub;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J18: the security centre's modes tab: choose a mode, the first one after the password. */
@RunWith(RobolectricTestRunner.class)
public class J18SecurityModesTabTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** The one highlighted cell of the grid, or -1. */
    private static int active(GridView grid) {
        int found = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable bg = grid.getChildAt(i).getBackground();
            if (bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor()
                    == AppHarness.app().getResources().getColor(R.color.room_select)) {
                found = found == -1 ? i : -2;
            }
        }
        return found;
    }

    @Test
    public void modesAreChosenAndTheFirstAsksThePassword() throws Exception {
        AppHarness.startGateway();
        AppHarness.onTop(SecurityAlarmActivity.class);
        List<MediaPlayer> sounds = AppHarness.recordSounds();
        AppHarness.connectAndDownload();
        final SecurityAlarmActivity centre = Robolectric.buildActivity(SecurityAlarmActivity.class).setup().get();
        centre.findViewById(R.id.rb_security).performClick();
        assertTrue(AppHarness.await(() -> centre.findViewById(R.id.gv_gridview) != null));
        final GridView grid = (GridView) centre.findViewById(R.id.gv_gridview);
        assertTrue(AppHarness.await(() -> grid.getChildCount() == 3 && active(grid) == 0));

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(AppHarness.await(() -> active(grid) == 1));
        assertEquals(R.raw.shefang, AppHarness.playing(sounds));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.txt_password_input);
        input.setText("1234");
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(AppHarness.awaitToast(R.string.password_error));
        assertEquals(1, active(grid));
        input.setText(AppHarness.ALARM_PASSWORD);
        dialog.findViewById(R.id.btn_password_ok).performClick();
        assertTrue(AppHarness.await(() -> active(grid) == 0));
    }
}
