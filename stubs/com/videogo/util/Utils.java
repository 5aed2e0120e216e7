// Stand-in for the EZVIZ SDK's helpers.
package com.videogo.util;

public class Utils {
    /** The id a player takes for a camera of the list; the stand-in's list already hands out that id. */
    public static String getCameraId(String cameraId) {
        return cameraId;
    }

    /** Volume 0-100 of 16-bit little-endian PCM, from its RMS level. */
    public static int getVoiceVolume(byte[] data, int len) {
        int n = len / 2;
        if (n == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        return (int) (Math.sqrt(sum / n) * 100 / 32768);
    }
}
