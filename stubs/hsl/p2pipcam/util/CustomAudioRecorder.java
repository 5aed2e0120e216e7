// Stand-in for the HSL camera SDK's talk recorder: records the phone's microphone (8 kHz 16-bit
// mono PCM) on its own thread and hands each chunk to the AudioRecordResult it was made with.
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CustomAudioRecorder {

    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int len);
    }

    private final AudioRecordResult result;
    private volatile Thread thread;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public synchronized boolean StartRecord() {
        if (thread != null) {
            return true;
        }
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1280));
        record.startRecording();
        thread = new Thread("hsl-audio-recorder") {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                long total = 0;
                while (thread == this) {
                    byte[] chunk = new byte[640];
                    int len = record.read(chunk, 0, chunk.length);
                    if (len <= 0) {
                        break;
                    }
                    result.AudioRecordData(chunk, len);
                    total += len;
                    // paced to the sample rate (16000 bytes a second), as a microphone delivers
                    long ahead = start + total / 16 - System.currentTimeMillis();
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                record.stop();
                record.release();
            }
        };
        thread.start();
        return true;
    }

    public synchronized boolean StopRecord() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
        return true;
    }

    public boolean releaseRecord() {
        return StopRecord();
    }
}
