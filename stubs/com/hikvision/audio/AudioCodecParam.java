// Stand-in for the EZVIZ audio engine's codec settings: a codec, b channels, c sample rate (Hz),
// d bytes per sample, e bit rate, f volume.
package com.hikvision.audio;

public class AudioCodecParam {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
}
