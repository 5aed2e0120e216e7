package com.pelsatec.smarthome.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelsatec.smarthome.sqlite.FloorInfo;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.pelsatec.smarthome.sqlite.RoomInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataImporterTest {

    @Test
    public void gatewayListsLandInFloorsRoomsAndDevices() {
        DataImporter importer = new DataImporter(RuntimeEnvironment.getApplication());
        importer.importData(13, "[{\"CMD\":\"0.1\",\"name\":\"1F\"},{\"CMD\":\"0.2\",\"name\":\"2F\"}]");
        importer.importData(12, "[{\"CMD\":\"0102\",\"name\":\"客厅\"},{\"CMD\":\"0201\",\"name\":\"卧室\"}]");
        importer.importData(5, "[{\"CMD\":\"1211.102.1\",\"name\":\"吊灯\"},{\"CMD\":\"0163.201.0\",\"name\":\"温湿度\"}]");

        List<FloorInfo.Floor> floors = new FloorInfo(RuntimeEnvironment.getApplication()).getFloors();
        assertEquals(2, floors.size());
        FloorInfo.Floor first = floors.get(0).id == 1 ? floors.get(0) : floors.get(1);
        assertEquals(1, first.rooms.size());
        RoomInfo.Room living = first.rooms.get(0);
        assertEquals(0x102, living.id);
        assertEquals("客厅", living.name);
        assertEquals(1, living.devices.size());
        assertEquals(0x1211, living.devices.get(0).getId());
        // sensors of any room are gathered in the first room's unassigned list
        List<RoomInfo.Room> rooms = new RoomInfo(RuntimeEnvironment.getApplication()).getRooms();
        assertEquals(0x163, rooms.get(0).unassignedDevices.get(0).getId());
    }

    @Test
    public void monitorKeysSetTheirProperties() {
        DataImporter importer = new DataImporter(RuntimeEnvironment.getApplication());
        importer.importData(18, "[{\"CMD\":\"11\",\"name\":\"门口\"},{\"CMD\":\"12\",\"name\":\"1\"},"
                + "{\"CMD\":\"13\",\"name\":\"2\"},{\"CMD\":\"15\",\"name\":\"127.0.0.1\"},{\"CMD\":\"16\",\"name\":\"37777\"},"
                + "{\"CMD\":\"17\",\"name\":\"admin\"},{\"CMD\":\"1A\",\"name\":\"uid-1\"}]");
        MonitorInfo.Monitor m = new MonitorInfo(RuntimeEnvironment.getApplication()).getMonitors().get(0);
        assertEquals("门口", m.getName());
        assertEquals(1, m.getMerchant());
        assertEquals(2, m.getChannel());
        assertEquals(37777, m.getPort());
        assertEquals("admin", m.getUsername());
    }
}
