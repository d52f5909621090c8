/*
 * Lazily created singleton that keeps a list of activities so the whole app can be closed at once.
 * addActivity first drops entries that are already finishing and then appends the new one. exitApp
 * calls finish on each kept activity and then ends the process with System.exit.
 */
package com.beltano.txpd.user.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppManager {
    private static AppManager instance;

    private List<Activity> activityList = new LinkedList<Activity>();

    private AppManager() {

    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Removing through the iterator avoids a ConcurrentModificationException during the scan.
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isFinishing()) {
                iterator.remove();
            }
        }
        activityList.add(activity);
    }

    public void exitApp() {
        for(Activity activity:activityList){
            activity.finish();
        }
        System.exit(0);
    }
}
