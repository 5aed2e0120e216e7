package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelsatec.smarthome.activitys.JD_BMControlActivity;
import com.pelsatec.smarthome.activitys.JD_DVDControlActivity;
import com.pelsatec.smarthome.activitys.JD_OHPControlActivity;
import com.pelsatec.smarthome.activitys.JD_OtherControlActivity;
import com.pelsatec.smarthome.activitys.JD_TVControlActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: appliance remotes; each key sends its code, which the gateway keeps as the remote's last key. */
@RunWith(RobolectricTestRunner.class)
public class J25RemotesTest {

    @Before
    public void connect() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
    }

    @After
    public void stopGateway() throws Exception {
        AppHarness.offline();
        GatewayStub.stop();
    }

    /** Opens the appliance's remote from its row, checks which panel it is and taps keys with their codes. */
    static Activity keys(int room, String name, Class<?> panel, final int appliance, int... keyAndCode) throws Exception {
        Activity a = J24AppliancePanelsTest.openPanel(room, name);
        assertEquals(panel, a.getClass());
        for (int i = 0; i < keyAndCode.length; i += 2) {
            a.findViewById(keyAndCode[i]).performClick();
            final int code = keyAndCode[i + 1];
            assertTrue(AppHarness.await(() -> GatewayStub.state(appliance) == code));
        }
        return a;
    }

    @Test
    public void tv() throws Exception {
        Activity tv = keys(1, "电视", JD_TVControlActivity.class, 0x502,
                R.id.btn_tv_channel_add, 9, R.id.btn_tv_ok, 6, R.id.btn_tv_back, 14);
        J24AppliancePanelsTest.tapOffline(tv, R.id.btn_tv_power);
    }

    @Test
    public void dvd() throws Exception {
        Activity dvd = keys(1, "影碟机", JD_DVDControlActivity.class, 0x501,
                R.id.menu_left, 7, R.id.btn_dvd_cang, 9, R.id.menu_center, 5);
        J24AppliancePanelsTest.tapOffline(dvd, R.id.btn_dvd_pause);
    }

    @Test
    public void backgroundMusic() throws Exception {
        Activity bm = keys(1, "背景音乐", JD_BMControlActivity.class, 0x503,
                R.id.btn_bm_fm, 11, R.id.menu_center, 6, R.id.btn_bm_back, 14);
        J24AppliancePanelsTest.tapOffline(bm, R.id.btn_bm_power);
    }

    @Test
    public void projectorHasOneKeyAndBack() throws Exception {
        Activity ohp = keys(1, "投影仪", JD_OHPControlActivity.class, 0x504, R.id.btn_ohp, 0);
        ohp.findViewById(R.id.btn_ohp_back).performClick();
        assertTrue(ohp.isFinishing());
    }

    @Test
    public void otherAppliance() throws Exception {
        Activity other = keys(4, "热水器", JD_OtherControlActivity.class, 0x505,
                R.id.btn_other_3, 3, R.id.btn_other_power, 0);
        J24AppliancePanelsTest.tapOffline(other, R.id.btn_other_6);
    }
}
