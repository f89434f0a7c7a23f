package org.opencv.android;

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

/** Stand-in for OpenCV's Android loader: loads the natives of the served OpenCV package. */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            // Loads through JavaCPP, while real OpenCV calls System.loadLibrary.
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "OpenCV natives could not be loaded", e);
            return false;
        }
    }
}
