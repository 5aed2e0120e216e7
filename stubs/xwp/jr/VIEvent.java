// Stand-in for the door-station intercom SDK's event queue (xwp.jr.VIEvent).
package xwp.jr;

import java.util.LinkedList;

/** Events of VISdk, oldest first: "event=EVT_Ringing_ip=<door host>", "event=EVT_Connected", "event=EVT_HangUp". */
public final class VIEvent {
    private static final LinkedList<String> events = new LinkedList<String>();

    private VIEvent() {
    }

    /** The oldest event not yet taken, or null. */
    public static synchronized String GetEvent() {
        return events.poll();
    }

    static synchronized void post(String event) {
        events.add(event);
    }
}
