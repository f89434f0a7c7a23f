/*
 * Test helpers that stand in for the hardware under Robolectric. They register shadow cameras and
 * the flash feature, push a synthetic NV21 preview frame through the open camera's preview
 * callback, capture what the activity returns for each frame, click views by their label, and
 * advance the main looper's clock.
 */
package com.MeltaBex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.core.Mat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** The device for the tests: Robolectric's cameras with frames fed to them, the clock and the touch screen. */
public final class Device {

    public static void add(int... facings) {
        // Camera ids follow argument order, so in addBackAndFront the back camera is id 0 and the
        // front is id 1.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    public static void addBackAndFront() {
        add(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static void withFlash() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** The camera that the view has open. */
    public static Camera camera(CameraBridgeViewBase view) {
        // Reads the private mCamera field of the view by reflection, so the result is null while
        // the view has no camera open.
        return ReflectionHelpers.getField(view, "mCamera");
    }

    /** Feeds one 640x480 NV21 frame whose centre half (what zoom 2 keeps) is white, the rest black. */
    public static void feed(CameraBridgeViewBase view) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution,
        // which makes 640 * 480 * 3 / 2 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                nv21[y * 640 + x] = (byte) (Math.abs(x - 320) < 160 && Math.abs(y - 240) < 120 ? 255 : 0);
        // Chroma of 128 is neutral, so the decoded frame is pure grey levels: white in the box and
        // black elsewhere.
        java.util.Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        shadowOf(camera(view)).invokePreviewCallback(nv21);
    }

    /** Keeps each frame that the activity returns to the view. */
    public static Mat[] record(CameraBridgeViewBase view, final CvCameraViewListener2 activity) {
        // A one-element array lets the anonymous listener store each returned frame where the
        // caller can read it; it stays null until the first frame arrives.
        final Mat[] returned = new Mat[1];
        view.setCvCameraViewListener(new CvCameraViewListener2() {
            public void onCameraViewStarted(int width, int height) {
            }

            public void onCameraViewStopped() {
            }

            // Replaces the activity as the view's listener but still delegates every frame to the
            // activity's onCameraFrame, so behaviour is unchanged apart from the recording.
            public Mat onCameraFrame(CvCameraViewFrame frame) {
                return returned[0] = activity.onCameraFrame(frame);
            }
        });
        return returned;
    }

    /** Clicks the one view whose text or content description holds label. */
    public static void press(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Fails unless exactly one view matches, so an ambiguous or missing label fails the test
        // instead of clicking the wrong view.
        if (found.size() != 1)
            throw new AssertionError(found.size() + " views labelled " + label);
        found.get(0).performClick();
        // Running the looper with no time advance lets work posted by the click, such as dialogs
        // and toasts, happen before the test continues.
        idle(0);
    }

    public static void idle(long millis) {
        // Moves the main looper's fake clock forward and runs every task that falls due;
        // System.currentTimeMillis is not advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
