/*
 * Finishes the activity at once on failure, while real OpenCV shows a dialog first.
 */
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for OpenCV's BaseLoaderCallback: a status other than SUCCESS is logged and closes the activity. */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV could not be loaded, status " + status);
            ((Activity) mAppContext).finish();
        }
    }
}
