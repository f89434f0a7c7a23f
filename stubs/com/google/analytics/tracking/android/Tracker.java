package com.google.analytics.tracking.android;

import android.util.Log;

/** Stand-in for Google Analytics v2's Tracker: logs each event and sends nothing. */
public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("EasyTracker", "event: " + category + "/" + action + "/" + label + "/" + value);
    }
}
