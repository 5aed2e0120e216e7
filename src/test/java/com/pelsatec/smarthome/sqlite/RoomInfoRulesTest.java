package com.pelsatec.smarthome.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelsatec.smarthome.config.DataImporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Floors hold their rooms; a room sorts its devices by type into lights, curtains and switches, and holds its
 * appliances; the sensors of every room go to the first room of the lowest floor.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoRulesTest {

    static List<Integer> ids(List<DeviceInfo.Device> devices) {
        List<Integer> ids = new ArrayList<Integer>();
        for (DeviceInfo.Device d : devices) {
            ids.add(d.getId());
        }
        return ids;
    }

    @Test
    public void devicesSortedByTypeInTheirRoomsSensorsInTheFirstRoom() {
        Context c = RuntimeEnvironment.getApplication();
        DataImporter importer = new DataImporter(c);
        importer.importData(13, "[{\"CMD\":\"0.1\",\"name\":\"一楼\"},{\"CMD\":\"0.2\",\"name\":\"二楼\"}]");
        importer.importData(12, "[{\"CMD\":\"201\",\"name\":\"主卧\"},{\"CMD\":\"101\",\"name\":\"客厅\"}]");
        importer.importData(5, "[{\"CMD\":\"1416.201.0\",\"name\":\"调光灯\"},{\"CMD\":\"1422.201.0\",\"name\":\"纱帘\"},"
                + "{\"CMD\":\"1431.201.0\",\"name\":\"插座\"},{\"CMD\":\"1440.201.0\",\"name\":\"未知\"},"
                + "{\"CMD\":\"1211.101.0\",\"name\":\"吊灯\"}]");
        importer.importData(9, "[{\"CMD\":\"0163.201.0\",\"name\":\"湿度\"},{\"CMD\":\"0055.101.0\",\"name\":\"燃气\"}]");
        importer.importData(8, "[{\"CMD\":\"508.201\",\"name\":\"风扇\"}]");

        List<FloorInfo.Floor> floors = new FloorInfo(c).getFloors();
        assertEquals(2, floors.size());
        RoomInfo.Room living = floors.get(0).rooms.get(0);
        RoomInfo.Room bedroom = floors.get(1).rooms.get(0);
        assertEquals("客厅", living.name);
        assertEquals("主卧", bedroom.name);
        assertEquals(1, floors.get(1).rooms.size());

        assertEquals(Arrays.asList(0x1211), ids(living.devices));
        // a type of none of the three lists (0x40) is left out
        assertEquals(Arrays.asList(0x1416), ids(bedroom.devices));
        assertEquals(Arrays.asList(0x1422), ids(bedroom.sensorDevices));
        assertEquals(Arrays.asList(0x1431), ids(bedroom.controllerDevices));
        assertEquals("主卧", bedroom.sensorDevices.get(0).getDescription());
        assertEquals(0x508, bedroom.appliances.get(0).getId());
        assertEquals(0, living.appliances.size());
        // sensors of both rooms, in the first room of the lowest floor only
        assertEquals(Arrays.asList(0x55, 0x163), ids(living.unassignedDevices));
        assertEquals(0, bedroom.unassignedDevices.size());
    }
}
