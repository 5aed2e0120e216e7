package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.SceneControlActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.CommonInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21: scenes run from their grid and kept as favourites. */
@RunWith(RobolectricTestRunner.class)
public class J21ScenesTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** Whether a cell of the grid has the highlight. */
    static boolean highlighted(GridView grid, int i) {
        return grid.getChildAt(i).getBackground() != null
                && shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId() == R.color.room_select;
    }

    @Test
    public void tapRunsTheSceneLongPressAddsAFavouriteOfflineSaysSo() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        final SceneControlActivity a = Robolectric.buildActivity(SceneControlActivity.class).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.scene_control_gridView);
        AppHarness.idle(200);
        assertEquals("回家", ((TextView) grid.getChildAt(0).findViewById(R.id.ItemText)).getText().toString());

        // 回家: 吊灯 on, 筒灯 to its last level, 窗帘 open
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(AppHarness.await(() -> GatewayStub.state(0x1221) == 0x11));
        assertEquals(1, GatewayStub.state(0x1211));
        assertTrue(AppHarness.await(() -> highlighted(grid, 0)));

        // a long press on 睡眠 keeps it, and does not run it
        AppHarness.longPress(grid, grid.getChildAt(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final CommonInfo common = new CommonInfo(a);
        assertTrue(AppHarness.await(() -> common.getCommonScenes(((SmartHomeApp) a.getApplication()).getScenes()).size() == 1));
        assertEquals("睡眠", common.getCommonScenes(((SmartHomeApp) a.getApplication()).getScenes()).get(0).getName());
        AppHarness.idle(500);
        assertEquals(0, GatewayStub.state(0x1416));

        // offline: 离家 is not run and the highlight stays
        AppHarness.offline();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));
        assertTrue(highlighted(grid, 0));
        assertEquals(1, GatewayStub.state(0x1211));
    }
}
