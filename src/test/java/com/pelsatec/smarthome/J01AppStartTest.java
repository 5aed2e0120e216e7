package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.sqlite.LocalDatabaseHold;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.util.CommonUtils;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the launcher screen logs in with the saved session and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class J01AppStartTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    /** Starts LoadingActivity as the launcher does; returns the intent it opens the next screen with. */
    private static Intent start(long withinMs) throws Exception {
        final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final long t0 = System.currentTimeMillis();
        assertTrue(AppHarness.await(() -> loading.isFinishing()));
        assertTrue(System.currentTimeMillis() - t0 < withinMs);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(SmartHomeMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void noSessionOpensTheMainScreenAtOnceACloudSessionLogsInFirst() throws Exception {
        AppHarness.startGateway();
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();

        // no saved session
        start(1000);
        AppHarness.idle(1000);
        assertTrue(app.deviceNames.isEmpty());
        assertTrue(GatewayStub.identified().isEmpty());

        // a saved cloud session without its password opens the main screen once, with no login
        UserInfo users = new UserInfo(app);
        users.saveUser(AppHarness.USER, "", CommonUtils.getDeviceId(app));
        start(1000);
        AppHarness.idle(6000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // a saved cloud session with its gateway
        users.saveUser(AppHarness.USER, AppHarness.PASSWORD, CommonUtils.getDeviceId(app));
        users.setGatewayTag(AppHarness.MAC, users.getAllUsers().get(0).userId);
        Intent main = start(5000);
        assertEquals("我的家", app.deviceNames.get(AppHarness.MAC));
        assertTrue(AppHarness.await(() -> GatewayStub.identified().contains("relay")));
        Robolectric.buildActivity(SmartHomeMainActivity.class, main).setup();

        // no network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(1000);
        assertTrue(AppHarness.awaitToast(R.string.no_net));
    }

    @Test
    public void anOldDatabaseIsUpgradedPastATableOrColumnItAlreadyHasOrLacks() throws Exception {
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        app.deleteDatabase(LocalDatabaseHold.DatabaseHelper.DATABASE_NAME);
        // version 6: the user table has the first added column already, and there is no scene_ganged table
        SQLiteDatabase old = app.openOrCreateDatabase(LocalDatabaseHold.DatabaseHelper.DATABASE_NAME, 0, null);
        old.execSQL("create table _user(id integer primary key autoincrement, userName text, user_p2p_oray text)");
        old.execSQL("create table instruct(id integer, instruct_name text)");
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = LocalDatabaseHold.getInstance(app).new DatabaseHelper(app).getWritableDatabase();
        Cursor c = db.rawQuery("select gateway_id, dvr_device_id from _user", null);
        c.close();
        for (String table : new String[] {"monitor", "time_list", "p2p_history", "scene_list", "relation", "instruct"}) {
            c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[] {table});
            c.moveToFirst();
            assertEquals(table, 1, c.getInt(0));
            c.close();
        }
        db.close();
    }
}
