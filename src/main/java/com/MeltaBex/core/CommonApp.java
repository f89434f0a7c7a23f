/*
 * Application object shared by the screens. It lazily builds one analytics Tracker from the
 * ga_trackingId string, and it persists the super-zoom warning flag in the default shared
 * preferences so the flag outlives the process.
 */
package com.MeltaBex.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the shared analytics Tracker and whether the super-zoom warning is
 * still to be shown.
 */
public class CommonApp extends Application {

    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls build only one tracker; every later call returns
     * that same instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    /** True until setWarningHardZoom(false), in this session and the later ones. */
    public boolean isWarningHardZoom() {
        // An unset key reads as true, so a fresh install shows the warning.
        return getPreferences().getBoolean("warningHardZoom", true);
    }

    public void setWarningHardZoom(boolean warningHardZoom) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value, so the next isWarningHardZoom call sees it.
        getPreferences().edit().putBoolean("warningHardZoom", warningHardZoom).apply();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
