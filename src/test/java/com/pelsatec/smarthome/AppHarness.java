package com.pelsatec.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatec.api.callback.LifecycleCallback;
import com.pelsatec.api.net.ConnectionManager;
import com.pelsatec.smarthome.config.DataImporter;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.util.CommonUtils;

import gateway.GatewayStub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What the job tests share: the gateway stand-in on 127.0.0.1 with the app pointed at it (the SDK's
 * TargetIP setting and the LAN search's broadcast setting), the account of stubs/gateway/home.json,
 * and a main looper run in step with real time while the links work on their own threads.
 */
public final class AppHarness {
    public static final String USER = "13800138000";
    public static final String PASSWORD = "123456";
    public static final String MAC = "00A1B2C3D4E5";
    public static final String ALARM_PASSWORD = "8888";

    public static int gatewayPort;

    private static boolean downloaded;

    private AppHarness() {
    }

    /** Starts the stand-in and points the app at it. Call before the first screen or SDK call. */
    public static void startGateway() throws Exception {
        gatewayPort = GatewayStub.start("stubs/gateway/home.json", 0);
        System.setProperty("casaunbe_sdk.BroadcastIP", "127.0.0.1");
        app().getSharedPreferences("casaunbe_sdk", 0).edit().putString("TargetIP", "127.0.0.1").commit();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper for a while. */
    public static void idle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** Waits for a toast with the text of a string resource. */
    public static boolean awaitToast(final int resId) throws Exception {
        return await(() -> ShadowToast.showedToast(app().getString(resId)));
    }

    /** Waits for the next screen the app starts and returns its intent. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        if (!await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen started");
        }
        return next[0];
    }

    /** The user speaks: a loud square wave on the phone's microphone. */
    public static void speakLoudly() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i + 1] = (byte) ((i / 16) % 2 == 0 ? 0x40 : 0xc0);
                }
                return size;
            }
        });
    }

    /** A finger held on a child of a list or grid until the long press, then lifted. */
    public static void longPress(ViewGroup list, View child) throws Exception {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), x, y));
        idle(1000);
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), x, y));
    }

    /** Puts a screen of the app on top of the running task, which JREventReceiver routes by. */
    public static void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), activity);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Keeps only the downloaded cameras of these merchants (0 Dahua, 1 HSL, 2 the cloud account entry). */
    public static List<MonitorInfo.Monitor> keepCameras(Integer... merchants) {
        List<MonitorInfo.Monitor> kept = new ArrayList<MonitorInfo.Monitor>();
        for (MonitorInfo.Monitor m : new MonitorInfo(app()).getMonitors()) {
            if (Arrays.asList(merchants).contains(m.getMerchant())) {
                kept.add(m);
            }
        }
        new MonitorInfo(app()).saveMonitors(kept);
        return kept;
    }

    /** A touch at time t (ms) with one pointer per x, y pair, e.g. two for a pinch. */
    public static MotionEvent touch(int action, long t, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Lets MediaPlayer.create play the app's raw sounds (a minute each); returns the players made from now on. */
    public static List<MediaPlayer> recordSounds() throws Exception {
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                    + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** The raw sound the last of these players plays, or 0 when it does not play. */
    public static int playing(List<MediaPlayer> players) {
        if (players.isEmpty()) {
            return 0;
        }
        ShadowMediaPlayer p = shadowOf(players.get(players.size() - 1));
        return p.getState() == ShadowMediaPlayer.State.STARTED ? p.getSourceResId() : 0;
    }

    /** Taps the item of the action sheet on screen that shows the text of a string resource. */
    public static void tapSheetItem(int resId) {
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(app().getString(resId))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no sheet item " + app().getString(resId));
    }

    /** A saved cloud session with gateway MAC chosen, logged in through the relay as the app's login leaves it. */
    public static ConnectionManager connect() throws Exception {
        String phone = CommonUtils.getDeviceId(app());
        UserInfo users = new UserInfo(app());
        users.saveUser(USER, PASSWORD, phone);
        users.setGatewayTag(MAC, users.getAllUsers().get(0).userId);
        final ConnectionManager api = ConnectionManager.getInstance();
        api.initialize(app());
        api.connectAccount(USER, PASSWORD, MAC, phone);
        if (!await(() -> api.isConnected())) {
            throw new AssertionError("no connection to the gateway stand-in");
        }
        return api;
    }

    /** Connects and downloads the gateway's configuration into the database, as BaseActivity imports it. */
    public static ConnectionManager connectAndDownload() throws Exception {
        final ConnectionManager api = ConnectionManager.getInstance();
        api.initialize(app());
        final boolean[] done = new boolean[1];
        api.getHandler().setStatusCallback(new LifecycleCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadEnd() {
                done[0] = true;
            }

            @Override
            public void onListDownloaded(int list, String json) {
                new DataImporter(app()).importData(list, json);
            }
        });
        // the SDK downloads every list by itself on the first heartbeat after its first connection;
        // a later one in the same run finds the lists unchanged, so the download is asked for
        connect();
        if (downloaded) {
            api.sendFullDownload();
        }
        downloaded = true;
        if (!await(() -> done[0])) {
            throw new AssertionError("no configuration from the gateway stand-in");
        }
        api.getHandler().setStatusCallback(null);
        return api;
    }

    /** Takes the gateway off the network until the app's link is down; forgets the toasts so far, so that a tap's own shows. */
    public static void offline() throws Exception {
        GatewayStub.setOnline(false);
        if (!await(() -> !ConnectionManager.getInstance().isConnected())) {
            throw new AssertionError("the link stays up");
        }
        idle(300);
        ShadowToast.reset();
    }
}
