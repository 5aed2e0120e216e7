package com.pelsatec.smarthome.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.DeviceInfo;
import com.pelsatec.smarthome.sqlite.RoomInfo;
import com.pelsatec.smarthome.sqlite.SecurityAlarmModelInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeviceController on the app's cached home: gateway state reports and the security mode. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {

    private SmartHomeApp app;
    private DeviceController controller;

    @Before
    public void importHome() {
        app = (SmartHomeApp) RuntimeEnvironment.getApplication();
        DataImporter importer = new DataImporter(app);
        importer.importData(13, "[{\"CMD\":\"0.1\",\"name\":\"一楼\"}]");
        importer.importData(12, "[{\"CMD\":\"101\",\"name\":\"客厅\"},{\"CMD\":\"102\",\"name\":\"厨房\"}]");
        importer.importData(5, "[{\"CMD\":\"1211.101.0\",\"name\":\"吊灯\"},{\"CMD\":\"1221.101.0\",\"name\":\"窗帘\"},"
                + "{\"CMD\":\"1312.102.0\",\"name\":\"厨房灯\"}]");
        importer.importData(9, "[{\"CMD\":\"63.101.0\",\"name\":\"温度\"},{\"CMD\":\"163.101.0\",\"name\":\"湿度\"},"
                + "{\"CMD\":\"263.101.0\",\"name\":\"光照\"},{\"CMD\":\"55.102.0\",\"name\":\"燃气\"}]");
        importer.importData(10, "[{\"CMD\":\"1.0.0\",\"name\":\"撤防\"},{\"CMD\":\"2.0.1\",\"name\":\"外出布防\"},"
                + "{\"CMD\":\"3.0.2\",\"name\":\"在家布防\"}]");
        controller = new DeviceController(app);
    }

    private DeviceInfo.Device device(List<DeviceInfo.Device> devices, int id) {
        for (DeviceInfo.Device d : devices) {
            if (d.getId() == id) {
                return d;
            }
        }
        throw new AssertionError("no device " + Integer.toHexString(id));
    }

    @Test
    public void reportsSetSensorReadingsAndRoomDeviceStates() {
        controller.applyCommand("ea60.63.eb.163.226.263.140.55.10050");
        List<DeviceInfo.Device> sensors = app.getFloors().get(0).rooms.get(0).unassignedDevices;
        assertEquals(23.5, device(sensors, 0x63).getReading(), 0);
        assertEquals(55.0, device(sensors, 0x163).getReading(), 0);
        assertEquals(320.0, device(sensors, 0x263).getReading(), 0);
        assertEquals(1, device(sensors, 0x55).getState());
        assertEquals(80.0, device(sensors, 0x55).getReading(), 0);

        controller.applyCommand("101.1211.1.1221.11");
        RoomInfo.Room living = app.getFloors().get(0).rooms.get(0);
        assertEquals(1, device(living.devices, 0x1211).getState());
        assertEquals(0x11, device(living.sensorDevices, 0x1221).getState());
        // a room's report reaches only that room's devices
        controller.applyCommand("102.1312.1.1211.0");
        assertEquals(1, device(app.getFloors().get(0).rooms.get(1).devices, 0x1312).getState());
        assertEquals(1, device(living.devices, 0x1211).getState());
    }

    @Test
    public void theReportedModeIsTheOnlyActiveOneAndDisarmingClearsTheAlarm() {
        List<SecurityAlarmModelInfo.SecurityAlarm> modes = app.getSecurityAlarms();
        assertTrue(controller.setAlarmStatus(2, 0));
        assertFalse(controller.setAlarmStatus(2, 0));
        assertEquals(1, modes.get(0).getExtra());
        assertEquals(2, modes.get(1).getExtra());
        assertEquals(1, modes.get(2).getExtra());
        app.alarmText = "厨房燃气报警";
        assertTrue(controller.setAlarmStatus(1, 0));
        assertEquals(2, modes.get(0).getExtra());
        assertEquals(1, modes.get(1).getExtra());
        assertNull(app.alarmText);
    }
}
