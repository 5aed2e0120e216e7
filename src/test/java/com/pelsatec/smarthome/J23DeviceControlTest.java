package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.DevControlActivity;
import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.CommonInfo;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.FloorInfo;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J23: device control, one room at a time. */
@RunWith(RobolectricTestRunner.class)
public class J23DeviceControlTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** The row of a device list that shows a name. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.txt_dev_name)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The drawable an image button of a row shows. */
    static int image(ListView list, String name, int id) {
        return shadowOf(((ImageButton) row(list, name).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger drags a slider from one level to another (of 100). */
    static void drag(SeekBar bar, int from, int to) {
        long t = SystemClock.uptimeMillis();
        int[] x = {from, to, to};
        int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float px = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * x[i] / 100f;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action[i], px, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void roomsFilterLightsDimmerCurtainsFavouriteAndLiveStates() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        final DevControlActivity a = Robolectric.buildActivity(DevControlActivity.class).setup().get();
        assertEquals("一楼-客厅", ((TextView) a.findViewById(R.id.txt_dev_title)).getText().toString());
        final ListView lights = (ListView) a.findViewById(R.id.lv_light_control);
        final ListView curtains = (ListView) a.findViewById(R.id.lv_curtain_control);

        row(lights, "吊灯").findViewById(R.id.btn_dev_control).performClick();
        assertTrue(AppHarness.await(() -> GatewayStub.state(0x1211) == 1));
        assertEquals(R.drawable.btn_dev_open, image(lights, "吊灯", R.id.btn_dev_control));
        // a wall switch turns it off again: the screen follows
        GatewayStub.changeSensor(0x1211, 0);
        assertTrue(AppHarness.await(() -> image(lights, "吊灯", R.id.btn_dev_control) == R.drawable.btn_dev_close));

        // dimmer: dragged from 60 to 30, then off and on again, the gateway's last level comes back
        final SeekBar dimmer = (SeekBar) row(lights, "筒灯").findViewById(R.id.seekbar_light);
        assertEquals(60, dimmer.getProgress());
        drag(dimmer, 60, 30);
        assertTrue(AppHarness.await(() -> GatewayStub.state(0x1215) == 30));
        // the release sends the level once more: its report comes in before the next tap
        AppHarness.idle(1000);
        row(lights, "筒灯").findViewById(R.id.btn_dev_control).performClick();
        assertTrue(AppHarness.await(() -> GatewayStub.state(0x1215) == 0));
        row(lights, "筒灯").findViewById(R.id.btn_dev_control).performClick();
        assertTrue(AppHarness.await(() -> ((SeekBar) row(lights, "筒灯").findViewById(R.id.seekbar_light)).getProgress() == 30));

        // curtains: the state the gateway reports picks the icons (17 opened, 19 stopped, 0 closed)
        row(curtains, "窗帘").findViewById(R.id.btn_curtain_open).performClick();
        assertTrue(AppHarness.await(() -> image(curtains, "窗帘", R.id.btn_curtain_close) == R.drawable.button_curtain_close_no));
        row(curtains, "窗帘").findViewById(R.id.btn_curtain_stop).performClick();
        assertTrue(AppHarness.await(() -> image(curtains, "窗帘", R.id.btn_curtain_stop) == R.drawable.button_curtain_breakoff_no));
        row(curtains, "窗帘").findViewById(R.id.btn_curtain_close).performClick();
        assertTrue(AppHarness.await(() -> image(curtains, "窗帘", R.id.btn_curtain_open) == R.drawable.button_curtain_open_no));
        assertEquals(0, GatewayStub.state(0x1221));

        // long press adds a favourite
        row(lights, "筒灯").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final CommonInfo common = new CommonInfo(a);
        assertTrue(AppHarness.await(() -> common.getCommonDevices(((SmartHomeApp) a.getApplication()).getFloors()).size() == 1));
        assertEquals(0x1215, ((DeviceInfo.Device) common.getCommonDevices(((SmartHomeApp) a.getApplication()).getFloors()).get(0)).getId());

        // category filter: curtains only
        a.findViewById(R.id.dev_control_curtain).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layout_light_control).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_curtain_control).getVisibility());

        // rooms by floor: 一楼 客厅 厨房, 二楼 主卧; picking 主卧 loads it
        a.findViewById(R.id.btn_select_floor).performClick();
        PopupWindow popup = shadowOf(AppHarness.app()).getLatestPopupWindow();
        ExpandableListView rooms = (ExpandableListView) popup.getContentView().findViewById(R.id.list_dev_control_room);
        assertEquals("二楼", ((FloorInfo.Floor) rooms.getExpandableListAdapter().getGroup(1)).name);
        assertEquals(2, rooms.getExpandableListAdapter().getChildrenCount(0));
        rooms.performItemClick(null, 4, 0);
        assertEquals("二楼-主卧", ((TextView) a.findViewById(R.id.txt_dev_title)).getText().toString());
        AppHarness.idle(500);
        assertEquals(R.drawable.button_curtain_close_no, image(curtains, "纱帘", R.id.btn_curtain_close));

        // offline: a tap sends nothing and says so
        AppHarness.offline();
        row(curtains, "纱帘").findViewById(R.id.btn_curtain_close).performClick();
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));
        assertEquals(0x11, GatewayStub.state(0x1422));
    }
}
