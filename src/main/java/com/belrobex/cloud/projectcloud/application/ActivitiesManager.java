/*
 * Keeps one process-wide record of the app's live activities, so that all of them can be finished
 * at once, along with the activity most recently passed to update. A lazily created single
 * instance holds a list that callers add to and remove from, and a topActivity reference that each
 * update call overwrites.
 */
package com.belrobex.cloud.projectcloud.application;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivitiesManager {
    /**
     * A copy-on-write list lets finishAll iterate over a snapshot while lifecycle callbacks add or
     * remove entries, without a ConcurrentModificationException.
     */
    private List<Activity> activities = new CopyOnWriteArrayList<>();
    private Activity topActivity;
    private static ActivitiesManager activitiesManager = null;

    private ActivitiesManager() {

    }

    /**
     * Synchronized so that two first calls on different threads cannot each create their own
     * instance.
     */
    public static synchronized ActivitiesManager getActivitiesManager() {
        if (activitiesManager == null) {
            activitiesManager = new ActivitiesManager();
        }
        return activitiesManager;
    }

    public void update(Activity activity) {
        System.out.println(activity.getClass().getName());
        topActivity = activity;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public void finishAll() {
        System.out.println("ActivitiesManager.finishAll");
        // The loop walks a snapshot, so activities removed as they are destroyed do not disturb
        // it.
        for (Activity activity : activities) {
            System.out.println(activity.getClass().getName() + " onFinishing");
            activity.finish();
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
