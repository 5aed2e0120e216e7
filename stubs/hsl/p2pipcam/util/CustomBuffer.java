// Stand-in for the HSL camera SDK's audio buffer: a queue of entries between the SDK's audio
// callback and the AudioPlayer that plays them.
package hsl.p2pipcam.util;

import java.util.LinkedList;

public class CustomBuffer {

    private final LinkedList<CustomBufferData> entries = new LinkedList<CustomBufferData>();

    public synchronized boolean addData(CustomBufferData data) {
        return entries.add(data);
    }

    /** The oldest entry, null when empty. */
    public synchronized CustomBufferData RemoveData() {
        return entries.poll();
    }

    public synchronized void ClearAll() {
        entries.clear();
    }
}
