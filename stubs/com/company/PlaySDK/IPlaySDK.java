// Stand-in for the camera play library (com.company.PlaySDK.IPlaySDK).
package com.company.PlaySDK;

import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

/**
 * A port is one player. It is opened for a stream with a buffer size, takes the stream data the app
 * feeds it, and plays into a SurfaceView with shared sound. There is no decoder here: a playing port
 * takes what it is fed as played; a port that is open but not playing holds data up to its buffer
 * size, which is played when it starts. Results: non-zero is success.
 */
public final class IPlaySDK {
    private static final Map<Integer, Port> ports = new HashMap<Integer, Port>();

    private static class Port {
        final int bufSize;
        SurfaceView view;
        boolean playing;
        boolean sound;
        int volume = 100;
        long buffered;
        long played;

        Port(int bufSize) {
            this.bufSize = bufSize;
        }
    }

    private IPlaySDK() {
    }

    /** The lowest port with no stream open; it is taken by PLAYOpenStream. */
    public static synchronized int PLAYGetFreePort() {
        int port = 1;
        while (ports.containsKey(port)) {
            port++;
        }
        return port;
    }

    /** head/headLen would describe the stream format; the stand-in takes any stream. */
    public static synchronized int PLAYOpenStream(int port, byte[] head, int headLen, int bufSize) {
        if (ports.containsKey(port) || bufSize <= 0) {
            return 0;
        }
        ports.put(port, new Port(bufSize));
        return 1;
    }

    public static synchronized int PLAYPlay(int port, SurfaceView view) {
        Port p = ports.get(port);
        if (p == null) {
            return 0;
        }
        p.view = view;
        p.playing = true;
        p.played += p.buffered;
        p.buffered = 0;
        return 1;
    }

    /** Sound is played shared with other ports, and only while the port plays. */
    public static synchronized int PLAYPlaySoundShare(int port) {
        Port p = ports.get(port);
        if (p == null || !p.playing) {
            return 0;
        }
        p.sound = true;
        return 1;
    }

    public static synchronized int PLAYStopSoundShare(int port) {
        Port p = ports.get(port);
        if (p == null) {
            return 0;
        }
        p.sound = false;
        return 1;
    }

    public static synchronized int PLAYStop(int port) {
        Port p = ports.get(port);
        if (p == null) {
            return 0;
        }
        p.playing = false;
        p.sound = false;
        return 1;
    }

    public static synchronized int PLAYCloseStream(int port) {
        return ports.remove(port) != null ? 1 : 0;
    }

    /** 0 to 100; a port opens at 100. */
    public static synchronized int PLAYGetVolume(int port) {
        Port p = ports.get(port);
        return p == null ? 0 : p.volume;
    }

    public static synchronized int PLAYSetVolume(int port, int volume) {
        Port p = ports.get(port);
        if (p == null || volume < 0 || volume > 100) {
            return 0;
        }
        p.volume = volume;
        return 1;
    }

    /** 0 when the port is not open, or not playing and its buffer is full. */
    public static synchronized int PLAYInputData(int port, byte[] buf, int len) {
        Port p = ports.get(port);
        if (p == null) {
            return 0;
        }
        if (p.playing) {
            p.played += len;
        } else if (p.buffered + len <= p.bufSize) {
            p.buffered += len;
        } else {
            return 0;
        }
        return 1;
    }

    /** Binds the port to the view again, after its surface was created anew. */
    public static synchronized int InitSurface(int port, SurfaceView view) {
        Port p = ports.get(port);
        if (p == null) {
            return 0;
        }
        p.view = view;
        return 1;
    }

    /**
     * Not a library call: the bytes the open ports have played into the view, i.e. what its viewer
     * would have been shown. Tests read it.
     */
    public static synchronized long playedBytes(SurfaceView view) {
        long played = 0;
        for (Port p : ports.values()) {
            if (p.view == view) {
                played += p.played;
            }
        }
        return played;
    }
}
