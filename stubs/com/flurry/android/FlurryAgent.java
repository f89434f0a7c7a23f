package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Flurry analytics SDK: logs what it is given and sends nothing. */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /**
     * The apiKey is dropped here, while real Flurry uses it to identify the app.
     */
    public static void onStartSession(Context context, String apiKey) {
        onStartSession(context);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start: " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getName());
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }
}
