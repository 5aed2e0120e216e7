package com.pelsatec.smarthome.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSensorAdapterTest {

    @Test
    public void theValueTextIsFormattedByTypeIdAndState() {
        // {type, id, state, reading (tenths)} and the text shown
        int[][] devices = {
            {99, 0x0063, 0, 235}, {99, 0x0163, 0, 550}, {99, 0x0263, 0, 3200}, {99, 0x0363, 0, 10},
            {97, 0x0061, 0x000, 350}, {97, 0x0061, 0x100, 350}, {97, 0x0061, 0x200, 350},
            {97, 0x0061, 0x300, 350}, {97, 0x0061, 0x101, 350},
            {85, 0x0055, 0, 120}, {85, 0x0055, 1, 120}, {85, 0x0055, 2, 120}, {17, 0x1211, 1, 10},
        };
        String[] texts = {
            "温度：23.5℃", "湿度：55.0%", "光照：320.0lux", "光照：1.0lux",
            "35.0优", "35.0良", "35.0轻度污染", "35.0中度污染", "35.0重度污染",
            "12.0燃气正常", "12.0燃气预警", "12.0燃气危险", "1.0",
        };
        List<DeviceInfo.Device> list = new ArrayList<DeviceInfo.Device>();
        for (int[] d : devices) {
            DeviceInfo.Device device = new DeviceInfo.Device();
            device.setType(d[0]);
            device.setId(d[1]);
            device.setState(d[2]);
            device.setReading(d[3] / 10.0);
            device.setName("传感器");
            device.setDescription("客厅");
            list.add(device);
        }
        DeviceSensorAdapter adapter = new DeviceSensorAdapter(RuntimeEnvironment.getApplication(), list);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < texts.length; i++) {
            TextView value = (TextView) adapter.getView(i, null, parent).findViewById(R.id.txt_dev_value_sensor);
            assertEquals(texts[i], value.getText().toString());
        }
        TextView name = (TextView) adapter.getView(0, null, parent).findViewById(R.id.txt_dev_name_sensor);
        assertEquals("客厅传感器", name.getText().toString());
    }
}
