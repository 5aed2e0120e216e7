package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.JREventActivity;
import com.pelsatec.smarthome.activitys.SmartHomeMainActivity;
import com.pelsatec.smarthome.activitys.VisibleActivity;
import com.pelsatec.smarthome.service.JRService;

import doorstation.DoorStation;
import gateway.GatewayStub;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** J33: the door station rings, is answered with audio both ways, unlocked and hung up; the intercom opens by hand. */
@RunWith(RobolectricTestRunner.class)
public class J33DoorIntercomTest {
    private final DoorStation door = new DoorStation(5056, 55555);

    @After
    public void tearDown() {
        door.stop();
        GatewayStub.stop();
    }

    @Test
    public void ringAnswerTalkUnlockHangUpAndByHand() throws Exception {
        AppHarness.startGateway();
        AppHarness.connect();
        // the app's start has the intercom service running
        Robolectric.buildService(JRService.class).create();
        door.start();
        // the phone's microphone, at its real pace (11025 Hz, 16 bit), and its speaker
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 22050);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        final AtomicLong heard = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));

        AppHarness.onTop(SmartHomeMainActivity.class);
        door.ring();
        Intent ring = next(JREventActivity.class);
        JREventActivity rang = Robolectric.buildActivity(JREventActivity.class, ring).setup().get();
        assertTrue(((TextView) rang.findViewById(R.id.txt_jr_event)).getText().toString().contains("127.0.0.1"));
        rang.findViewById(R.id.btn_jr_answer).performClick();
        assertTrue(rang.isFinishing());
        ActivityController<VisibleActivity> call = Robolectric.buildActivity(VisibleActivity.class,
                next(VisibleActivity.class)).setup();
        assertTrue(AppHarness.await(() -> door.isConnected()));
        assertTrue(AppHarness.await(() -> door.audioReceived() > 0 && heard.get() > 0));

        call.get().findViewById(R.id.ib_unlock).performClick();
        assertTrue(AppHarness.await(() -> door.unlockCommands().size() == 1));
        assertTrue(door.unlockCommands().get(0).contains("command :open"));

        // Back during the call asks first; hanging up ends the call and closes the screen
        call.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.await(() -> call.get().isFinishing()));
        assertTrue(AppHarness.await(() -> !door.isConnected()));
        call.pause().stop().destroy();

        // the door gives up before an answer: the ringing screen closes
        door.ring();
        ActivityController<JREventActivity> ringing = Robolectric.buildActivity(JREventActivity.class,
                next(JREventActivity.class)).setup();
        AppHarness.onTop(JREventActivity.class);
        door.hangUp();
        ringing.newIntent(next(JREventActivity.class));
        assertTrue(ringing.get().isFinishing());

        // by hand from the main screen: no call, so nothing to answer and no door to unlock
        SmartHomeMainActivity main = Robolectric.buildActivity(SmartHomeMainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_security).performClick();
        Intent byHand = shadowOf(main).getNextStartedActivity();
        assertEquals("", byHand.getStringExtra("ip"));
        VisibleActivity intercom = Robolectric.buildActivity(VisibleActivity.class, byHand).setup().get();
        assertFalse(intercom.findViewById(R.id.ib_answer).isEnabled());
        intercom.findViewById(R.id.ib_unlock).performClick();
        AppHarness.idle(500);
        assertEquals(1, door.unlockCommands().size());
    }

    private static Intent next(Class<?> screen) throws Exception {
        Intent next = AppHarness.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
