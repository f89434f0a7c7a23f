package com.MeltaBex.binoculars;

import static com.MeltaBex.Device.camera;
import static com.MeltaBex.Device.feed;
import static com.MeltaBex.Device.idle;
import static com.MeltaBex.Device.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.MeltaBex.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Robolectric tests that drive BinocularsActivity through its buttons, touch events and lifecycle,
 * using the Device helpers. They check the zoom ladder and frame cropping, capture on both
 * cameras, the gallery, torch, camera switching, state kept over pauses and recreation, and the
 * rate prompt.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class BinocularsActivityTest {

    private ActivityController<BinocularsActivity> controller;
    private BinocularsActivity activity;

    @Before
    public void addCameras() {
        Device.addBackAndFront();
    }

    private void start() {
        // setup runs create, start and resume, so the camera is open once this returns.
        controller = Robolectric.buildActivity(BinocularsActivity.class).setup();
        activity = controller.get();
    }

    private ViewHolder view() {
        return (ViewHolder) activity.findViewById(R.id.HelloOpenCvView);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tZoomLevel)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A 640x480 JPEG, white in its centre half, as the back camera gives it. */
    static byte[] jpeg() {
        // Mat takes rows then columns; rows 120 to 360 and columns 160 to 480 are the centre half,
        // so a zoom-2 crop keeps only white.
        Mat photo = new Mat(480, 640, CvType.CV_8UC3, new Scalar(0, 0, 0));
        photo.submat(120, 360, 160, 480).setTo(new Scalar(255, 255, 255));
        MatOfByte bytes = new MatOfByte();
        Imgcodecs.imencode(".jpg", photo, bytes);
        return bytes.toArray();
    }

    @Test
    public void startShowsTheScreenOnTheBackCamera() {
        // With only a back camera, the Turn button has nothing to switch to and is expected to be
        // hidden.
        ShadowCamera.clearCameraInfo();
        Device.add(Camera.CameraInfo.CAMERA_FACING_BACK);
        start();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(camera(view())).isPreviewing());
        assertEquals(" x 1.0", label());
        assertEquals(View.GONE, visibility(R.id.bTurn));
        assertEquals(View.GONE, visibility(R.id.bFlash));
        assertEquals(View.GONE, visibility(R.id.bUpgrade));
        int fullScreenAwake = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with both flags checks that each one is set without depending on other window
        // flags.
        assertEquals(fullScreenAwake, activity.getWindow().getAttributes().flags & fullScreenAwake);
        Camera camera = camera(view());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void frameIsCroppedByTheZoom() throws Exception {
        start();
        Mat[] shown = Device.record(view(), activity);
        feed(view());
        // At zoom 1 the uncropped frame still has its black corner, within 1 of 0.
        assertEquals(0, shown[0].get(0, 0)[0], 1);
        // The buffer address is kept to prove that the next frame is written into the same Mat.
        long buffer = shown[0].dataAddr();
        press(activity, "+");
        // The zoom transition runs on System.currentTimeMillis, not on the looper clock, so the
        // test really sleeps the full 700 ms to let the zoom reach 2.
        Thread.sleep(700);
        feed(view());
        assertEquals(buffer, shown[0].dataAddr());
        assertEquals(2f, activity.getZoom(), 0f);
        assertEquals(640, shown[0].cols());
        // With the width still 640 and a mean of about 255, only the white centre survives the
        // crop and scale.
        assertEquals(255, Core.mean(shown[0]).val[0], 2);
    }

    @Test
    public void zoomAndUnzoomStepTheLadder() {
        start();
        // Each + press moves one rung, 1 to 2, 3, 4, 8, 12 and 30, and the label colour is white
        // at 2, yellow from 3 to 12 and red at 30.
        String[] up = {"2.0", "3.0", "4.0", "8.0", "12.0", "30.0"};
        int[] colours = {Color.WHITE, Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.RED};
        for (int i = 0; i < up.length; i++) {
            press(activity, "+");
            assertEquals(" x " + up[i], label());
            assertEquals(colours[i], ((TextView) activity.findViewById(R.id.tZoomLevel)).getCurrentTextColor());
        }
        // Climbing the ladder shows exactly one dialog; after going back down and climbing again
        // to 8, the count is still 1, so no second dialog appears.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Reaching 30 alone does not set lastMaxZoom; one more + press at the top does, and the
        // zoom stays at 30.
        assertFalse(activity.lastMaxZoom);
        press(activity, "+");
        assertTrue(activity.lastMaxZoom);
        assertEquals(" x 30.0", label());
        // Six steps lead down from 30 to 1, so the seventh press shows that - stops at 1.
        for (int i = 0; i < 7; i++)
            press(activity, "-");
        assertEquals(" x 1.0", label());
        for (int i = 0; i < 4; i++)
            press(activity, "+");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void zoomRules() {
        // The boundaries pick the rung: 2 belongs to [2,3) when stepping up and 3 belongs to (2,3]
        // when stepping down.
        assertTrue(BinocularsActivity.isBetween(2f, 2, 3));
        assertFalse(BinocularsActivity.isBetween(3f, 2, 3));
        assertTrue(BinocularsActivity.isLowerBetween(3f, 2, 3));
        assertFalse(BinocularsActivity.isLowerBetween(2f, 2, 3));
        start();
        // 40 is clamped to the maximum of 30 and marks lastMaxZoom; 0.5 is below the minimum and
        // leaves the zoom unchanged; 5 is accepted as it is and clears the flag.
        activity.zoomFactor(40f);
        assertEquals(30f, activity.getZoom(), 0f);
        assertTrue(activity.lastMaxZoom);
        activity.zoomFactor(0.5f);
        assertEquals(30f, activity.getZoom(), 0f);
        activity.zoomFactor(5f);
        assertEquals(" x 5.0", label());
        assertFalse(activity.lastMaxZoom);
    }

    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        // Pointer ids are 0, 1, and so on in argument order, and every pointer sits at y 200, so
        // the pinch span is just the horizontal distance.
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAndLongPressFocuses() {
        // A 10-second duration lets the shadow player prepare the focus sound and still be playing
        // when the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        start();
        ViewHolder view = view();
        // The pointer index 1 is shifted into the action, so this event means that the second
        // finger has gone down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        view.dispatchTouchEvent(touch(secondDown, 100, 400));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -125, 625));
        // The asserted 1.5 matches the span growing from 500 between the first move to 750 at the
        // second.
        assertEquals(1.5f, activity.getZoom(), 0.01f);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -125, 625));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -125));
        // A pinch that ends normally is not a long press, so autofocus must not have been
        // requested.
        assertFalse(shadowOf(camera(view)).hasRequestedAutoFocus());
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // Advancing the looper clock past the long-press timeout with one finger down triggers
        // autofocus and the focus sound.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(shadowOf(camera(view)).hasRequestedAutoFocus());
        assertTrue(activity.sFocus.isPlaying());
    }

    @Test
    public void captureOnTheFrontCameraSavesTheNextFrame() {
        start();
        // On the front camera, Capture saves the next preview frame, so the frame is fed only
        // after the button is pressed.
        press(activity, "Turn");
        press(activity, "Capture");
        feed(view());
        // Runs the UI work that follows the save, such as the toast and showing the gallery
        // button.
        idle(0);
        File[] photos = new File(Environment.getExternalStorageDirectory(), "Binoculars").listFiles();
        assertEquals(1, photos.length);
        // The name is the binoculars_ prefix followed by a timestamp down to the second, as built
        // in savePhoto.
        assertTrue(photos[0].getName().matches("binoculars_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(640, Imgcodecs.imread(photos[0].getPath()).rows());
        assertTrue(new File(activity.getCacheDir(), "thumb.jpg").exists());
        assertEquals(View.VISIBLE, visibility(R.id.bGallery));
        assertEquals("Photo captured!", ShadowToast.getTextOfLatestToast());
    }

    /** The back camera's picture: the JPEG that the test hands in, as the device would. */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    @Test
    @Config(shadows = ShadowPhotoCamera.class)
    public void captureOnTheBackCameraCropsThePicture() throws Exception {
        start();
        press(activity, "+");
        // Sleeps through the real-clock transition so that the picture is cropped at zoom 2 rather
        // than at an eased value.
        Thread.sleep(700);
        Camera camera = camera(view());
        // Stopping the preview first means the isPreviewing check at the end can only pass if
        // capture starts the preview again.
        camera.stopPreview();
        press(activity, "Capture");
        File[] photos = new File(Environment.getExternalStorageDirectory(), "Binoculars").listFiles();
        Mat photo = Imgcodecs.imread(photos[0].getPath());
        assertEquals(640, photo.rows());
        // A mean of about 255 shows the back-camera picture was cropped to its white centre at
        // zoom 2.
        assertEquals(255, Core.mean(photo).val[0], 2);
        assertTrue(new File(activity.getCacheDir(), "thumb.jpg").exists());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void galleryOpensOnThePhotos() throws Exception {
        start();
        activity.gallery(null);
        // With no photo folder yet, the gallery button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        File dir = new File(Environment.getExternalStorageDirectory(), "Binoculars");
        dir.mkdirs();
        new File(dir, "binoculars_1.jpg").createNewFile();
        // The .txt file does not pass the .jpg filter, so the grid built from this folder holds
        // only one item.
        new File(dir, "notes.txt").createNewFile();
        activity.findViewById(R.id.bGallery).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewGroup content = gallery.findViewById(android.R.id.content);
        // The content view's first child wraps the grid, whose child count is the number of photos
        // listed.
        assertEquals(1, ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void torchTurnsTheFlashOnAndOff() {
        Device.withFlash();
        start();
        assertEquals(View.VISIBLE, visibility(R.id.bFlash));
        press(activity, "Torch");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(view()).getParameters().getFlashMode());
        // getCreatedFromResId checks which drawable the button shows, torch_on after the first
        // press and torch after the second.
        assertEquals(R.drawable.torch_on, shadowOf(activity.findViewById(R.id.bFlash).getBackground()).getCreatedFromResId());
        press(activity, "Torch");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(view()).getParameters().getFlashMode());
        assertEquals(R.drawable.torch, shadowOf(activity.findViewById(R.id.bFlash).getBackground()).getCreatedFromResId());
    }

    @Test
    public void turnSwitchesCamerasWithTheTorchOffAndZoomReset() {
        Device.withFlash();
        start();
        assertEquals(View.VISIBLE, visibility(R.id.bTurn));
        press(activity, "+");
        press(activity, "Torch");
        press(activity, "Turn");
        // Turning opens id 1, the front camera, and the checks after it show the torch switched
        // off, the flash button hidden and the zoom back at 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(view().isFlash());
        assertEquals(View.GONE, visibility(R.id.bFlash));
        assertEquals(" x 1.0", label());
        press(activity, "Turn");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, visibility(R.id.bFlash));
    }

    @Test
    public void moreOpensTheBrowser() {
        start();
        press(activity, "More");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.more_url), intent.getDataString());
    }

    @Test
    public void torchAndCameraAreKeptOverPausesAndOrientationReachesTheCamera() {
        Device.withFlash();
        // A short media duration lets the shadow players prepare, so the shutter player can reach
        // a real state before the pause.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // An accelerometer must exist for the orientation listener to receive orientation changes.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        press(activity, "Torch");
        MediaPlayer shutter = activity.sCapture;
        controller.pause();
        // The shutter player is released on pause, and the END state proves the old instance is
        // not reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(shutter).getState());
        controller.resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(view()).getParameters().getFlashMode());
        // After recreation, the new activity must still have the torch on, both in its view state
        // and in the camera parameters.
        controller.recreate();
        activity = controller.get();
        assertTrue(view().isFlash());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(view()).getParameters().getFlashMode());
        press(activity, "Turn");
        controller.pause().resume();
        // The front camera, id 1, is kept over a pause and resume.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(view().isFrontCamera());
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "mOrientationEventListener");
        listener.onOrientationChanged(0);
        // Orientation 0 on the front camera must produce a display orientation of 90.
        assertEquals(90, shadowOf(camera(view())).getDisplayOrientation());
        // One listener shows that pauses, resumes and recreation did not leave duplicate sensor
        // registrations.
        assertEquals(1, sensors.getListeners().size());
    }

    @Test
    public void ratePromptOpensTheStoreOnceDue() {
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        start();
        // The launch at start brings the count to 6, one short of 7, so no prompt is shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The resume counts the seventh launch, which makes the prompt due.
        controller.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.MeltaBex.binoculars",
                shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        controller.pause().resume();
        // Rate it set dontshowagain, so later resumes show no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
