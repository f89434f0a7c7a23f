/*
 * Lacks onPackageInstall, which the real interface also declares.
 */
package org.opencv.android;

/** Stand-in for OpenCV's Android loader callback: told whether OpenCV could be loaded. */
public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
