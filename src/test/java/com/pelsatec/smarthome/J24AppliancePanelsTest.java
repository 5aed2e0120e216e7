package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.AtyMideaFan;
import com.pelsatec.smarthome.activitys.AtyMideaPurifier;
import com.pelsatec.smarthome.activitys.DevControlActivity;
import com.pelsatec.smarthome.activitys.JD_HoodsControlActivity;
import com.pelsatec.smarthome.activitys.JD_KTControlActivity;
import com.pelsatec.smarthome.sqlite.ApplianceInfo;

import gateway.GatewayStub;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J24: appliance panels that show the state the gateway reports. */
@RunWith(RobolectricTestRunner.class)
public class J24AppliancePanelsTest {

    @Before
    public void connect() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
    }

    /** The link goes down with the gateway, so that the next test's login starts afresh. */
    @After
    public void stopGateway() throws Exception {
        AppHarness.offline();
        GatewayStub.stop();
    }

    /**
     * Opens an appliance's panel as a tap on its row in device control does; {@code room} is the room's
     * place in the room popup (1 客厅, 2 厨房, 4 主卧).
     */
    static Activity openPanel(int room, String name) throws Exception {
        DevControlActivity dev = Robolectric.buildActivity(DevControlActivity.class).setup().get();
        if (room != 1) {
            dev.findViewById(R.id.btn_select_floor).performClick();
            ((ExpandableListView) shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.list_dev_control_room)).performItemClick(null, room, 0);
        }
        ListView apps = (ListView) dev.findViewById(R.id.lv_app_control);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (name.equals(((ApplianceInfo.Appliance) apps.getAdapter().getItem(i)).getName())) {
                apps.performItemClick(null, i, 0);
                Intent panel = shadowOf(dev).getNextStartedActivity();
                return Robolectric.buildActivity(Class.forName(panel.getComponent().getClassName()).asSubclass(Activity.class), panel)
                        .setup().get();
            }
        }
        throw new AssertionError("no appliance " + name);
    }

    /** Offline, a key sends nothing and its own toast says so. */
    static void tapOffline(Activity a, int id) throws Exception {
        AppHarness.offline();
        a.findViewById(id).performClick();
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));
    }

    static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a key and waits for the state the gateway reports back. */
    static void tap(Activity a, int id, Callable<Boolean> shown) throws Exception {
        a.findViewById(id).performClick();
        assertTrue(AppHarness.await(shown));
    }

    @Test
    public void airConditionerPowerTemperatureModeAndOffline() throws Exception {
        final JD_KTControlActivity kt = (JD_KTControlActivity) openPanel(1, "空调");
        assertTrue(AppHarness.await(() -> "00℃".equals(text(kt, R.id.txt_kt_wd))));
        tap(kt, R.id.btn_kt_open, () -> "24℃".equals(text(kt, R.id.txt_kt_wd)));
        assertEquals(R.drawable.open_press, background(kt, R.id.btn_kt_open));
        tap(kt, R.id.btn_kt_add, () -> "25℃".equals(text(kt, R.id.txt_kt_wd)));
        tap(kt, R.id.btn_kt_cold, () -> image(kt, R.id.btn_kt_cold) == R.drawable.moshi_cooling_press);
        assertEquals(0xA019, GatewayStub.state(0x500));

        tapOffline(kt, R.id.btn_kt_open);
    }

    @Test
    public void hoodPowerLevelLightAndBackWhileOffline() throws Exception {
        final JD_HoodsControlActivity hood = (JD_HoodsControlActivity) openPanel(2, "油烟机");
        final String dw = hood.getString(R.string.appliance_hoods_dw);
        assertTrue(AppHarness.await(() -> ("3" + dw).equals(text(hood, R.id.text_appliance_hoods_dw))));
        tap(hood, R.id.btn_hoods_open, () -> background(hood, R.id.btn_hoods_open) == R.drawable.open_press);
        tap(hood, R.id.btn_hoods_reduce, () -> ("2" + dw).equals(text(hood, R.id.text_appliance_hoods_dw)));
        tap(hood, R.id.btn_hoods_light, () -> image(hood, R.id.btn_hoods_light) == R.drawable.ic_appliance_hoods_light_open);
        assertEquals("00:01", text(hood, R.id.txt_hoods_time));

        tapOffline(hood, R.id.btn_hoods_add);
        // the screen's own back key still closes it
        hood.findViewById(R.id.button_appliance_hoods_back).performClick();
        assertTrue(hood.isFinishing());
    }

    @Test
    public void fanPowerModeAndGearDownToAuto() throws Exception {
        final AtyMideaFan fan = (AtyMideaFan) openPanel(4, "风扇");
        assertTrue(AppHarness.await(() -> "档位：自动".equals(text(fan, R.id.aty_midea_fan_btn_gear))));
        tap(fan, R.id.aty_midea_fan_btn_power, () -> background(fan, R.id.aty_midea_fan_btn_power) == R.drawable.open_press);
        tap(fan, R.id.aty_midea_fan_ib_mode_sleep,
                () -> image(fan, R.id.aty_midea_fan_iv_show_mode) == R.drawable.aty_midea_fan_iv_show_mode_sleep);
        tap(fan, R.id.aty_midea_fan_btn_gear_add, () -> "档位：1".equals(text(fan, R.id.aty_midea_fan_btn_gear)));
        tap(fan, R.id.aty_midea_fan_btn_gear_reduce, () -> "档位：自动".equals(text(fan, R.id.aty_midea_fan_btn_gear)));
        // below auto there is no gear: the fan stays on in its mode
        fan.findViewById(R.id.aty_midea_fan_btn_gear_reduce).performClick();
        AppHarness.idle(500);
        assertEquals("档位：自动", text(fan, R.id.aty_midea_fan_btn_gear));
        assertEquals(0xA000, GatewayStub.state(0x508));
        // switched off, gear down at auto leaves it off
        tap(fan, R.id.aty_midea_fan_btn_power, () -> background(fan, R.id.aty_midea_fan_btn_power) == R.drawable.jd_power);
        fan.findViewById(R.id.aty_midea_fan_btn_gear_reduce).performClick();
        AppHarness.idle(500);
        assertEquals(0x2000, GatewayStub.state(0x508));
    }

    @Test
    public void purifierPowerModesExtraAndLostLink() throws Exception {
        final AtyMideaPurifier p = (AtyMideaPurifier) openPanel(4, "净化器");
        assertTrue(AppHarness.await(() -> image(p, R.id.aty_midea_purifier_ib_mode_auto)
                == R.drawable.aty_midea_purifier_ib_mode_auto_press));
        tap(p, R.id.aty_midea_purifier_btn_power, () -> background(p, R.id.aty_midea_purifier_btn_power) == R.drawable.open_press);
        tap(p, R.id.aty_midea_purifier_ib_mode_manual,
                () -> image(p, R.id.aty_midea_purifier_ib_show_mode) == R.drawable.aty_midea_purifier_ib_show_mode_manual);
        tap(p, R.id.aty_midea_purifier_ib_mode4,
                () -> image(p, R.id.aty_midea_purifier_ib_mode4) == R.drawable.aty_midea_purifier_ib_show_mode4_press);
        tap(p, R.id.aty_midea_purifier_ib_mode5,
                () -> image(p, R.id.aty_midea_purifier_ib_mode5) == R.drawable.aty_midea_purifier_ib_show_mode5_press);
        tap(p, R.id.aty_midea_purifier_ib_mode5,
                () -> image(p, R.id.aty_midea_purifier_ib_mode5) == R.drawable.d_midea_aty_midea_purifier_ib_mode5);
        assertEquals(0x9200, GatewayStub.state(0x509));

        // the gateway drops off: the screen says so
        GatewayStub.setOnline(false);
        assertTrue(AppHarness.awaitToast(R.string.conntion_fail));
    }
}
