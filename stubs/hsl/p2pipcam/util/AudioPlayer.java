// Stand-in for the HSL camera SDK's audio player: plays the entries of its CustomBuffer
// (8 kHz 16-bit mono PCM, as the cameras send it) on an AudioTrack from its own thread.
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {

    private final CustomBuffer buffer;
    private volatile Thread thread;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public synchronized boolean AudioPlayStart() {
        if (thread != null) {
            return true;
        }
        int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1280), AudioTrack.MODE_STREAM);
        track.play();
        thread = new Thread("hsl-audio-player") {
            @Override
            public void run() {
                while (thread == this) {
                    CustomBufferData data = buffer.RemoveData();
                    if (data != null) {
                        track.write(data.data, 0, data.head.length);
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                track.stop();
                track.release();
            }
        };
        thread.start();
        return true;
    }

    public synchronized void AudioPlayStop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isAudioPlaying() {
        return thread != null;
    }
}
