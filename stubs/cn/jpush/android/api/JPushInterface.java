// Stand-in for the push client's Android API (JPushInterface). There is no push service here:
// it keeps, per device, whether push is stopped and the alias and tags the app registered, and
// answers the callback the way the service does once a registration is stored.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {

    /** Told the result of setAliasAndTags: code 0 means the alias and tags are stored. */
    public interface TagAliasCallback {
        void gotResult(int code, String alias, Set<String> tags);
    }

    private JPushInterface() {
    }

    // The client's state outlives the process, as the real client keeps it on the device.
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("push_client", Context.MODE_PRIVATE);
    }

    // The real client starts its connection to the service here and counts page visits in
    // onResume/onPause; there is no service to reach, so these keep nothing.
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** A null alias or null tags leave the stored value as it is. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new LinkedHashSet<String>(tags));
        }
        editor.apply();
        if (callback != null) {
            callback.gotResult(0, prefs(context).getString("alias", null),
                    prefs(context).getStringSet("tags", null));
        }
    }
}
