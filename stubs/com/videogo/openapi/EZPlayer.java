// Stand-in for the EZVIZ SDK's player of one camera. startRealPlay answers on the app's handler:
// 102 playing, 103 failed, 110001 not signed in, 361012 camera offline. Voice talk runs the app's
// own com.videogo.voicetalk.EZVoiceTalkManager, which reports on the same handler (114 failure).
package com.videogo.openapi;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.camera.CameraInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.util.LocalInfo;
import com.videogo.voicetalk.EZVoiceTalkManager;

import ezviz.EzvizCloud;

public class EZPlayer {
    private final Context context;
    private final String cameraId;
    private volatile Handler handler;
    private SurfaceHolder surfaceHolder;
    private volatile boolean playing;
    private boolean sound;
    private EZVoiceTalkManager voiceTalk;

    EZPlayer(Context context, String cameraId) {
        this.context = context;
        this.cameraId = cameraId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The surface the video goes to; null while there is none. */
    public void setSurfaceHold(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void startRealPlay() {
        EzvizCloud.Camera camera = EzvizCloud.getCamera(cameraId);
        if (!EzvizCloud.isSignedIn(LocalInfo.getInstance().getAccessToken())) {
            send(110001, 0);
        } else if (camera == null) {
            send(103, 0);
        } else if (!camera.online) {
            send(361012, 0);
        } else {
            if (!playing) {
                camera.viewers.incrementAndGet();
            }
            playing = true;
            send(102, 0);
        }
    }

    public void stopRealPlay() {
        if (playing) {
            EzvizCloud.getCamera(cameraId).viewers.decrementAndGet();
        }
        playing = false;
    }

    /** No local recording is ever started, so there is nothing to stop. */
    public void stopLocalRecord() {
    }

    public void openSound() {
        sound = true;
    }

    public void closeSound() {
        sound = false;
    }

    public void startVoiceTalk() {
        EzvizCloud.Camera camera = EzvizCloud.getCamera(cameraId);
        if (camera == null) {
            send(114, 400025);
            return;
        }
        if (voiceTalk == null) {
            voiceTalk = new EZVoiceTalkManager(context);
        }
        final EZVoiceTalkManager talk = voiceTalk;
        talk.setCameraInfo(new CameraInfoEx(camera.deviceSerial, camera.channelNo), 0);
        talk.setHandler(handler);
        talk.setStopStatus(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    talk.startVoiceTalk();
                } catch (BaseException e) {
                    send(114, e.getErrorCode());
                }
            }
        }, "voice-talk").start();
    }

    public void stopVoiceTalk() {
        if (voiceTalk != null) {
            voiceTalk.setStopStatus(true);
            voiceTalk.stopVoiceTalk();
        }
    }

    private void send(int what, int arg1) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }
}
