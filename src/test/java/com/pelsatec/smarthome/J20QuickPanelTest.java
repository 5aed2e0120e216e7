package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelsatec.smarthome.activitys.DialogCommActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.sqlite.CommonInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J20: the quick panel of favourite devices and scenes, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class J20QuickPanelTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    @Test
    public void favouritesControlledAndRunDeletedByLongPressNoneClosesThePanel() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        SmartHomeMainActivity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        SmartHomeApp app = (SmartHomeApp) main.getApplication();

        // none yet: a toast, and the panel closes
        main.findViewById(R.id.btn_main_common).performClick();
        assertTrue(AppHarness.awaitToast(R.string.common_no_dev));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 风扇, 筒灯, 窗帘 and the scenes 回家 and 睡眠, as long presses in device control and scenes keep them
        CommonInfo common = new CommonInfo(app);
        common.updateCommonType(0x508, 3);
        common.updateCommonType(0x1215, 21);
        common.updateCommonType(0x1221, 33);
        common.updateCommonType(1, 4);
        common.updateCommonType(3, 4);
        main.findViewById(R.id.btn_main_common).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof DialogCommActivity && panel.isShowing());
        final ListView devices = (ListView) panel.findViewById(R.id.list_common);
        final GridView scenes = (GridView) panel.findViewById(R.id.gv_gridview_common);
        AppHarness.idle(200);
        assertEquals(3, devices.getChildCount());
        assertEquals(2, scenes.getCount());

        // 筒灯 off from its row; 回家 opens 窗帘, whose report the panel shows
        J23DeviceControlTest.row(devices, "筒灯").findViewById(R.id.btn_dev_control).performClick();
        assertTrue(AppHarness.await(() -> GatewayStub.state(0x1215) == 0));
        assertTrue(AppHarness.await(() -> J23DeviceControlTest.image(devices, "筒灯", R.id.btn_dev_control)
                == R.drawable.button_close));
        scenes.performItemClick(null, 0, 0);
        assertTrue(AppHarness.await(() -> J23DeviceControlTest.image(devices, "窗帘", R.id.btn_curtain_close)
                == R.drawable.button_curtain_close_no));
        assertEquals(0x11, GatewayStub.state(0x1221));

        // a long press on 睡眠 deletes it, and does not run it
        AppHarness.longPress(scenes, scenes.getChildAt(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.await(() -> scenes.getCount() == 1));
        assertEquals(1, common.getCommonScenes(app.getScenes()).size());
        assertEquals("回家", common.getCommonScenes(app.getScenes()).get(0).getName());
        AppHarness.idle(500);
        assertEquals(0, GatewayStub.state(0x1416));

        // offline a scene does not run
        AppHarness.offline();
        scenes.performItemClick(null, 0, 0);
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));

        // 筒灯's row reused for 风扇 keeps none of its keys
        View row = devices.getAdapter().getView(0, J23DeviceControlTest.row(devices, "筒灯"), devices);
        assertEquals(View.GONE, row.findViewById(R.id.btn_dev_control).getVisibility());
    }
}
