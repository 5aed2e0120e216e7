package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.SecurityAlarmActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: the security centre's sensor tab, with readings formatted and kept live. */
@RunWith(RobolectricTestRunner.class)
public class J17SensorsTabTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** A row's two texts, or "" while the row is not there. */
    private static String row(ListView list, int i) {
        View row = list.getChildAt(i);
        return row == null ? "" : ((TextView) row.findViewById(R.id.txt_dev_name_sensor)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_dev_value_sensor)).getText();
    }

    @Test
    public void sensorReadingsAreListedFormattedAndFollowTheGateway() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        // the download the first heartbeat brings passes before a user opens the screen
        AppHarness.idle(5000);
        SecurityAlarmActivity centre = Robolectric.buildActivity(SecurityAlarmActivity.class).setup().get();
        final ListView list = (ListView) ((ViewGroup) centre.findViewById(R.id.layout_fragment)).getChildAt(0);
        assertTrue(AppHarness.await(() -> row(list, 0).equals("客厅温度 温度：23.5℃")));
        assertEquals("客厅湿度 湿度：55.0%", row(list, 1));
        assertEquals("客厅光照 光照：320.0lux", row(list, 2));
        assertEquals("厨房燃气 12.0燃气正常", row(list, 3));
        assertEquals("主卧空气质量 35.0良", row(list, 4));
        GatewayStub.changeSensor(0x55, 0x10050);
        assertTrue(AppHarness.await(() -> row(list, 3).equals("厨房燃气 80.0燃气预警")));
    }
}
