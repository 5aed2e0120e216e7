// Stand-in for the EZVIZ audio engine: records the microphone (android.media.AudioRecord) in 20 ms
// frames for the capture (type 2) and record (type 3) callbacks, and plays the remote side's audio
// (android.media.AudioTrack). Frames stay 16-bit mono PCM at the codec's sample rate: the stand-in
// does no compression. Every call returns 0 for success.
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class b {
    private boolean open;
    private AudioCodecParam recordParam;
    private AudioCodecParam playParam;
    private AudioEngineCallBack.a captureCallBack;
    private AudioEngineCallBack.b recordCallBack;
    private AudioEngineCallBack.d errorCallBack;
    private volatile AudioRecord recorder;
    private AudioTrack player;

    /** mode 3: talk (record and play). */
    public b(int mode) {
    }

    /** Opens the engine. */
    public int a() {
        open = true;
        return 0;
    }

    /** side 1 = record, 2 = play. */
    public int a(AudioCodecParam param, int side) {
        if (!open) {
            return -1;
        }
        if (side == 1) {
            recordParam = param;
        } else if (side == 2) {
            playParam = param;
        } else {
            return -1;
        }
        return 0;
    }

    /** type 2 capture (AudioEngineCallBack.a), 3 record (.b), 4 errors (.d). */
    public int a(Object callBack, int type) {
        if (type == 2) {
            captureCallBack = (AudioEngineCallBack.a) callBack;
        } else if (type == 3) {
            recordCallBack = (AudioEngineCallBack.b) callBack;
        } else if (type == 4) {
            errorCallBack = (AudioEngineCallBack.d) callBack;
        } else {
            return -1;
        }
        return 0;
    }

    /** Starts recording. */
    public int e() {
        if (!open || recordParam == null || recorder != null) {
            return -1;
        }
        final int frame = recordParam.c / 50 * 2;
        int size = Math.max(AudioRecord.getMinBufferSize(recordParam.c, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), frame * 4);
        final AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, recordParam.c,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            error("record", "microphone not available");
            r.release();
            return -1;
        }
        r.startRecording();
        recorder = r;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[frame];
                while (recorder == r) {
                    int n = r.read(buf, 0, frame);
                    if (n > 0) {
                        if (captureCallBack != null) {
                            captureCallBack.onCaptureDataCallBack(java.util.Arrays.copyOf(buf, n), n);
                        }
                        if (recordCallBack != null) {
                            recordCallBack.onRecordDataCallBack(java.util.Arrays.copyOf(buf, n), n);
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                r.stop();
                r.release();
            }
        }, "audio-record").start();
        return 0;
    }

    /** Starts playing. */
    public synchronized int c() {
        if (!open || playParam == null || player != null) {
            return -1;
        }
        int size = AudioTrack.getMinBufferSize(playParam.c, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, playParam.c, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
        if (player.getState() != AudioTrack.STATE_INITIALIZED) {
            error("play", "speaker not available");
            player.release();
            player = null;
            return -1;
        }
        player.play();
        return 0;
    }

    /** Plays a frame of the remote side. */
    public synchronized int a(byte[] data, int len) {
        if (player == null) {
            return -1;
        }
        return player.write(data, 0, len) < 0 ? -1 : 0;
    }

    /** Stops playing. */
    public synchronized int d() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        return 0;
    }

    /** Stops recording. */
    public int f() {
        recorder = null;
        return 0;
    }

    /** Closes the engine. */
    public int b() {
        open = false;
        return 0;
    }

    private void error(String type, String extra) {
        if (errorCallBack != null) {
            errorCallBack.onErrorInfo(type, extra);
        }
    }
}
