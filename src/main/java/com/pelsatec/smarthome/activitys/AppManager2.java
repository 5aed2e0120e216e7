package com.pelsatec.smarthome.activitys;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live screens: BaseActivity registers each one in onCreate and unregisters it
 * in onDestroy.
 */
public class AppManager2 {

    private static AppManager2 instance;

    private List<Activity> activities = new ArrayList<Activity>();

    public static AppManager2 getInstance() {
        if (instance == null) {
            instance = new AppManager2();
        }
        return instance;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered screen that is not of the given class.
     */
    public void finishExcept(Class<?> keep) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass() != keep) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered screen; the caller ends the process afterwards.
     */
    public void exitApp(Context context) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
