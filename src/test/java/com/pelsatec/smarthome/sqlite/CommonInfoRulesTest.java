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
 * Favourites: one row per id, kept with its type; devices found again in their room's list for the type, in
 * the order of the types; scenes (type 4) apart; gone devices and scenes left out; deleted by id and type.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonInfoRulesTest {

    static List<Integer> ids(List<?> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object o : items) {
            ids.add(o instanceof DeviceInfo.Device ? ((DeviceInfo.Device) o).getId() : ((SceneInfo.Scene) o).getId());
        }
        return ids;
    }

    @Test
    public void favouritesResolvedByTypeScenesApartDeletedByIdAndType() {
        Context c = RuntimeEnvironment.getApplication();
        DataImporter importer = new DataImporter(c);
        importer.importData(13, "[{\"CMD\":\"0.1\",\"name\":\"一楼\"}]");
        importer.importData(12, "[{\"CMD\":\"101\",\"name\":\"客厅\"}]");
        importer.importData(5, "[{\"CMD\":\"1211.101.0\",\"name\":\"吊灯\"},{\"CMD\":\"1221.101.0\",\"name\":\"窗帘\"},"
                + "{\"CMD\":\"1231.101.0\",\"name\":\"插座\"}]");
        importer.importData(6, "[{\"CMD\":\"1.0.2\",\"name\":\"回家\"},{\"CMD\":\"2.0.3\",\"name\":\"离家\"}]");
        List<FloorInfo.Floor> floors = new FloorInfo(c).getFloors();
        List<SceneInfo.Scene> scenes = new SceneInfo(c).getScenes();

        CommonInfo common = new CommonInfo(c);
        common.updateCommonType(0x1231, 0x31);
        common.updateCommonType(0x1221, 33);
        common.updateCommonType(0x1211, 17);
        common.updateCommonType(0x1211, 17);
        common.updateCommonType(0x1299, 17);
        common.updateCommonType(2, 4);
        common.updateCommonType(7, 4);
        assertEquals(Arrays.asList(0x1211, 0x1221, 0x1231), ids(common.getCommonDevices(floors)));
        assertEquals(Arrays.asList(2), ids(common.getCommonScenes(scenes)));

        common.deleteCommon(0x1221, 17);
        common.deleteCommon(0x1211, 17);
        common.deleteCommon(2, 4);
        assertEquals(Arrays.asList(0x1221, 0x1231), ids(common.getCommonDevices(floors)));
        assertEquals(0, common.getCommonScenes(scenes).size());
    }
}
