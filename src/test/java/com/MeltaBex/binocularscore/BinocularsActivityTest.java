/*
 * Robolectric tests of the binoculars camera screen and its photo gallery, driven through Device's
 * press, feed and idle helpers. start() builds and sets up a BinocularsActivity and stores it in
 * the activity field that view(), label() and flashMode() read, so those helpers need start()
 * first. Calling start() again replaces the activity within the same application, which shows
 * which state outlives the activity.
 */
package com.MeltaBex.binocularscore;

import static com.MeltaBex.Device.feed;
import static com.MeltaBex.Device.idle;
import static com.MeltaBex.Device.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MeltaBex.Device;
import com.MeltaBex.core.CommonApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BinocularsActivityTest {

    private ActivityController<BinocularsActivity> controller;
    private BinocularsActivity activity;
    /**
     * The folder that capture writes to and that the gallery intent must name; the capture test
     * expects exactly one file in it, so it relies on the folder being empty beforehand.
     */
    private final File photos = new File(Environment.getExternalStorageDirectory(), "Binoculars");

    @Before
    public void addCameras() {
        Device.addBackAndFront();
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // buttons can be pressed at once.
        controller = Robolectric.buildActivity(BinocularsActivity.class).setup();
        activity = controller.get();
    }

    private JavaCameraView view() {
        return (JavaCameraView) activity.findViewById(R.id.openCvView);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tZoomLevel)).getText().toString();
    }

    private String flashMode() {
        return Device.camera(view()).getParameters().getFlashMode();
    }

    @Test
    public void startCropsFramesAndShowsTheTorchOnlyWithAFlash() throws Exception {
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.bFlash).getVisibility());
        Mat[] shown = Device.record(view(), activity);
        feed(view());
        // The output buffer's native address is kept to prove, after a zoom step, that the
        // activity writes into the same Mat rather than a new one.
        long buffer = shown[0].dataAddr();
        press(activity, "+");
        Thread.sleep(700);
        feed(view());
        assertEquals(buffer, shown[0].dataAddr());
        // A zoom step must leave the output 640 columns wide, with a first-channel mean of 255
        // within 2.
        assertEquals(640, shown[0].cols());
        assertEquals(255, Core.mean(shown[0]).val[0], 2);
        Device.withFlash();
        // A flash added after start shows only once a pause and resume have passed, so the torch
        // button is decided then and not kept from create.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bFlash).getVisibility());
    }

    @Test
    public void zoomLadderWarnsOnceEver() {
        start();
        // Each '+' climbs a fixed ladder of 2, 3, 4, 8, 12 and 30, and the label reads " x "
        // followed by the factor; these six presses show exactly one dialog.
        for (String step : new String[]{"2.0", "3.0", "4.0", "8.0", "12.0", "30.0"}) {
            press(activity, "+");
            assertEquals(" x " + step, label());
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        press(activity, "+");
        // A seventh '+' at 30.0 sets the private lastMaxZoom flag, read here by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "lastMaxZoom"));
        // From 30.0, six '-' presses reach 1.0 and the seventh leaves the zoom there.
        for (int i = 0; i < 7; i++)
            press(activity, "-");
        assertEquals(" x 1.0", label());
        // A new activity in the same application reaches 8.0 with no second dialog, and
        // CommonApp's warning flag reads false, so the warning state lives in the application.
        start();
        for (int i = 0; i < 4; i++)
            press(activity, "+");
        assertEquals(" x 8.0", label());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(((CommonApp) activity.getApplication()).isWarningHardZoom());
    }

    @Test
    public void torchIsKeptOverRecreationAndTurnedOffByTurn() {
        Device.withFlash();
        start();
        press(activity, "Torch");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertEquals(R.drawable.torch_on,
                shadowOf(((ImageButton) activity.findViewById(R.id.bFlash)).getDrawable()).getCreatedFromResId());
        // recreate() replaces the activity, so the field is refreshed; otherwise later checks
        // would read the destroyed one.
        controller.recreate();
        activity = controller.get();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // Turn reopens the preview on camera id 1, which switches the torch off and hides the
        // button.
        press(activity, "Turn");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(view().isFlash());
        assertEquals(View.GONE, activity.findViewById(R.id.bFlash).getVisibility());
    }

    @Test
    public void captureSavesTheNextFrameAndShowsTheThumbnail() {
        start();
        // The photo comes from the frame fed after Capture, and idle(0) lets posted work finish
        // before the folder is listed.
        press(activity, "Capture");
        feed(view());
        idle(0);
        String[] names = photos.list();
        assertEquals(1, names.length);
        // The name is binoculars_, then year, month and day joined by dashes, an underscore, then
        // hour, minute and second joined by dashes, then .jpg.
        assertTrue(names[0].matches("binoculars_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bGallery).getVisibility());
    }

    @Test
    public void galleryOpensOnThePhotoFolder() {
        start();
        activity.findViewById(R.id.bGallery).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photos.getPath() + File.separator, intent.getStringExtra("filesDir"));
    }

    @Test
    public void gridOpensAPhotoAndDeletesOneOnYes() throws Exception {
        photos.mkdirs();
        new File(photos, "binoculars_1.jpg").createNewFile();
        new File(photos, "binoculars_2.jpg").createNewFile();
        new File(photos, "notes.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("filesDir", photos.getPath() + File.separator);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle(0);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rv);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.getChildAt(0).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        // A holder bound again to a photo deleted since the list was loaded acts on none.
        File[] listed = Utils.loadFiles(photos.getPath());
        ImageHolder holder = (ImageHolder) grid.getChildViewHolder(grid.getChildAt(0));
        listed[1].delete();
        ((GalleryAdapter) grid.getAdapter()).onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The file is restored and the holder is rebound to position 0, so the long press below
        // acts on a photo that exists.
        listed[1].createNewFile();
        ((GalleryAdapter) grid.getAdapter()).onBindViewHolder(holder, 0);
        // A long press opens the dialog and not the viewer.
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Looper time runs 100 ms past the long-press timeout before the finger lifts, so a long
        // click fires instead of a click.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(2, photos.list().length);
    }
}
