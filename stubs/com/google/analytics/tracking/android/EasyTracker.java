/*
 * Reads no analytics.xml, from which real EasyTracker configures itself.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/** Stand-in for Google Analytics v2's EasyTracker: logs activity starts and stops and sends nothing. */
public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void activityStart(Activity activity) {
        Log.i("EasyTracker", "activity start: " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i("EasyTracker", "activity stop: " + activity.getClass().getName());
    }
}
