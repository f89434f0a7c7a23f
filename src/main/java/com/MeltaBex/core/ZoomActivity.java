/*
 * Base camera screen for the zoom apps. onCreate binds the subclass layout and its JavaCameraView
 * to this listener, and OpenCV is loaded and the view enabled on every resume. Each frame comes
 * through onCameraFrame, which eases currentZoom toward the target mZoom over 700 ms, crops the
 * centre and scales it into one reused Mat. capture only raises a flag, so the next frame
 * processed is the one written as a JPEG with a 200x200 thumbnail. Subclasses supply the layout,
 * folder, name prefix, zoom updates and thumbnail refresh.
 */
package com.MeltaBex.core;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera screen base: shows the camera view of getLayout(), crops each frame by the eased zoom
 * and saves the next frame after capture is pressed.
 */
public abstract class ZoomActivity extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2 {

    protected static final float DEFAULTZOOM = 1.0f;
    /**
     * Milliseconds, compared against System.currentTimeMillis differences.
     */
    private static final long transition_lasting = 700;

    protected JavaCameraView mOpenCvCameraView;
    protected CommonApp app;
    protected MediaPlayer sZoom;

    /**
     * mZoom is the target set by the zoom controls; currentZoom is the value applied to the frame
     * being drawn, which lags behind during a transition.
     */
    protected float mZoom = DEFAULTZOOM;
    protected float currentZoom = DEFAULTZOOM;
    protected int minZoom = 1;
    protected int maxZoom = 30;
    protected boolean lastMaxZoom = false;
    /**
     * Wall-clock start of the current transition, paired with transition_started_zoom as the zoom
     * it starts from; updateZoom implementations are expected to set both.
     */
    protected long transition_started;
    protected float transition_started_zoom = DEFAULTZOOM;
    /**
     * Set by capture and cleared by the next frame, so pressing capture several times before a
     * frame arrives saves only one photo.
     */
    private boolean isTakingPhoto = false;
    /** The zoomed preview frame, one buffer for all frames. */
    private Mat scaled;

    public abstract int getLayout();

    public abstract int getOpenCvView();

    /** Folder of the photos under external storage. */
    public abstract String getNameDir();

    public abstract String getPreName();

    /** Starts the eased transition to mZoom and shows it. */
    public abstract void updateZoom();

    public abstract void updateThumbnail();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CommonApp) getApplication();
        // The layout must be set before the findViewById on the next line can find the camera
        // view.
        setContentView(getLayout());
        mOpenCvCameraView = (JavaCameraView) findViewById(getOpenCvView());
        mOpenCvCameraView.setCvCameraViewListener(this);
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // onDestroy checks for null before release.
        sZoom = MediaPlayer.create(getApplicationContext(), R.raw.camera_focusing_01);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the OpenCV native library fails to load, the activity closes instead of showing a
        // dead preview.
        if (OpenCVLoader.initDebug())
            mOpenCvCameraView.enableView();
        else
            finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause and enabled again in onResume.
        mOpenCvCameraView.disableView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOpenCvCameraView.disableView();
        if (sZoom != null)
            sZoom.release();
    }

    public void onCameraViewStarted(int width, int height) {
    }

    public void onCameraViewStopped() {
    }

    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Eases from transition_started_zoom toward mZoom over transition_lasting.
        long transition_now = System.currentTimeMillis();
        // Example: going from 1 to a target of 2, a frame 350 ms after the start gets ratio 0.5
        // and currentZoom 1.5; from 700 ms on, currentZoom equals mZoom.
        if (transition_now >= transition_started + transition_lasting) {
            currentZoom = mZoom;
        } else {
            float ratio = (float) (transition_now - transition_started) / transition_lasting;
            currentZoom = transition_started_zoom + (mZoom - transition_started_zoom) * ratio;
        }
        // Crops the centre 1/currentZoom of the frame and scales it back to the full size.
        Mat rgba = inputFrame.rgba();
        int w = rgba.width();
        int h = rgba.height();
        // Example: a 640x480 frame at zoom 2 gives a 320x240 crop starting at (160, 120). The zoom
        // must be at least 1, or the rectangle would be larger than the frame and start at
        // negative coordinates.
        int cropWidth = (int) (w / currentZoom);
        int cropHeight = (int) (h / currentZoom);
        Mat cropped = rgba.submat(new Rect((w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight));
        // One output buffer is allocated on the first frame and reused by every later frame;
        // resize keeps the same memory as long as the size does not change.
        if (scaled == null)
            scaled = new Mat();
        Imgproc.resize(cropped, scaled, new Size(w, h), 0, 0, Imgproc.INTER_LINEAR);
        rgba.release();
        cropped.release();
        // The photo is taken from the scaled buffer, so it keeps the zoom the user sees.
        if (isTakingPhoto) {
            isTakingPhoto = false;
            savePhoto(scaled);
        }
        return scaled;
    }

    public void capture(View view) {
        FlurryAgent.logEvent("capture_button");
        isTakingPhoto = true;
    }

    @SuppressLint("SimpleDateFormat")
    private void savePhoto(Mat frame) {
        File fileDir = new File(Environment.getExternalStorageDirectory(), getNameDir());
        // mkdirs creates the folder on the first capture and does nothing when it already exists.
        fileDir.mkdirs();
        // The name is the prefix followed by the local time to the second, so two captures within
        // the same second share a path and the later write replaces the earlier file.
        String fileName = getPreName() + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpg";
        String path = new File(fileDir, fileName).getPath();
        // Frames are RGBA, imwrite expects BGR.
        Mat output = new Mat();
        Imgproc.cvtColor(frame, output, Imgproc.COLOR_RGBA2BGR);
        Imgcodecs.imwrite(path, output);
        Mat thumb = new Mat();
        // The thumbnail is always 200x200, whatever the frame's aspect ratio, and every capture
        // overwrites the same thumb.jpg that checkThumbnail looks for.
        Imgproc.resize(output, thumb, new Size(200, 200));
        Imgcodecs.imwrite(getCacheDir() + File.separator + "thumb.jpg", thumb);
        thumb.release();
        output.release();
        // Asks the media scanner to index the new file, so other apps' galleries can list it.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        updateThumbnail();
    }

    public boolean checkThumbnail() {
        return new File(getCacheDir(), "thumb.jpg").exists();
    }

    protected void reachMaxZoom() {
        lastMaxZoom = true;
    }

    /** Half-open range [lower, upper): a zoom on a rung steps up from it. */
    public static boolean isBetween(float x, int lower, int upper) {
        // Example: isBetween(2, 2, 3) is true and isBetween(3, 2, 3) is false, so each zoom value
        // falls in exactly one rung.
        return lower <= x && x < upper;
    }

    /** Range (lower, upper]: a zoom on a rung steps down from it. */
    public static boolean isLowerBetween(float x, int lower, int upper) {
        return lower < x && x <= upper;
    }
}
