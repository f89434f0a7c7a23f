/*
 * Drives a camera screen on top of ZoomActivity. It supplies the layout and camera view ids and
 * wires the zoom, torch, camera-switch, upgrade and gallery buttons. It keeps the zoom label,
 * torch icon and thumbnail in step with mOpenCvCameraView. Zoom presses move mZoom along a fixed
 * ladder of 1, 2, 3, 4, 8, 12 and 30 through stepZoom and stepUnzoom, and updateZoom then
 * refreshes the label. Button handlers log to both Flurry and the shared Google Analytics tracker,
 * and onResume sends a screen view. The torch state survives recreation through the "flash" key,
 * which onSaveInstanceState writes and onCreate reads back.
 */
package com.MeltaBex.binocularscore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeltaBex.core.ZoomActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class BinocularsActivity extends ZoomActivity {

    private ImageButton bFlash;
    private ImageButton bTurn;

    protected TextView tZoomLevel;
    protected ImageView bUpgrade;
    protected ImageView thumbnail;

    private Tracker mTracker;

    /**
     * True while the one-time warning about the step up to 8 is still due. It is loaded from app
     * in onCreate and cleared in stepZoom once the dialog has been shown.
     */
    private boolean warningHardZoom;

    /**
     * nameDir is handed to the base class through getNameDir. It also names the folder under
     * external storage that gallery opens.
     */
    private String nameDir = "Binoculars";
    private String preName = "binoculars_";

    @Override
    public int getLayout()
    {
        return R.layout.binoculars_activity;
    }

    @Override
    public int getOpenCvView()
    {
        return R.id.openCvView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tZoomLevel = (TextView)findViewById(R.id.tZoomLevel);
        tZoomLevel.setTextColor(Color.WHITE);

        bUpgrade = (ImageView)findViewById(R.id.bUpgrade);
        bUpgrade.setVisibility(View.GONE);
        bTurn = (ImageButton)findViewById(R.id.bTurn);
        thumbnail = (ImageView)findViewById(R.id.bGallery);

        // The switch button is hidden when the camera view reports no second camera to switch to.
        if (mOpenCvCameraView.hasSecondCamera()) {
            bTurn.setVisibility(View.VISIBLE);
        } else {
            bTurn.setVisibility(View.GONE);
        }

        bFlash = (ImageButton)findViewById(R.id.bFlash);

        // Shows the thumbnail as soon as the views are bound, if checkThumbnail finds one.
        updateThumbnail();

        // Obtain the shared Tracker instance.
        mTracker = app.getDefaultTracker();

        // Restores the torch state saved under "flash" by onSaveInstanceState; on a fresh start
        // this is skipped.
        if (savedInstanceState != null) {
            mOpenCvCameraView.setFlash(savedInstanceState.getBoolean("flash"));
        }

        // Cached so stepZoom can check the flag without asking app on every press.
        warningHardZoom = app.isWarningHardZoom();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flash", mOpenCvCameraView.isFlash());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The label and torch icon are refreshed on every resume, so they match the camera state
        // after returning from another screen.
        updateZoom();

        updateTorch();

        // The torch button is offered only for the back camera on a device that has a flash. The
        // same check is repeated in turn after a switch.
        if (!mOpenCvCameraView.getFront() && getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            bFlash.setVisibility(View.VISIBLE);
        } else {
            bFlash.setVisibility(View.GONE);
        }

        // Send a screen view.

        mTracker.setScreenName("BinocularsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Only the icon changes here; the flash itself is toggled by torch and turn.
     */
    public void updateTorch() {
        if (mOpenCvCameraView.isFlash()) {
            bFlash.setImageResource(R.drawable.torch_on);
        } else {
            bFlash.setImageResource(R.drawable.torch);
        }
    }

    @Override
    public String getNameDir() {
        return nameDir;
    }

    @Override
    public String getPreName() {
        return preName;
    }

    public void turn(View view) {
        if (mOpenCvCameraView != null)
        {
            // Turns the torch off before switching so it is not left lit on the camera being left,
            // and resets the icon to match.
            if (mOpenCvCameraView.isFlash()) {
                mOpenCvCameraView.changeFlash();
                bFlash.setImageResource(R.drawable.torch);
            }

            FlurryAgent.logEvent("change_camera_button");

            // Build and send an Event.

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("change_camera_button")
                    .build());
            // Zoom goes back to DEFAULTZOOM and the label is refreshed before the switch, so the
            // new camera starts at the default level.
            if (mOpenCvCameraView.hasSecondCamera()) {
                mZoom = DEFAULTZOOM;
                updateZoom();
                mOpenCvCameraView.switchCamera();
                // Visibility is recomputed because the newly active camera may be the front one.
                if (!mOpenCvCameraView.getFront() && getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    bFlash.setVisibility(View.VISIBLE);
                } else {
                    bFlash.setVisibility(View.GONE);
                }
            }
        }
    }

    public void torch(View view) {
        if (mOpenCvCameraView != null)
        {
            // Toggles first and then reads isFlash, so the icon and the logged event reflect the
            // new state.
            mOpenCvCameraView.changeFlash();
            if (mOpenCvCameraView.isFlash()) {
                FlurryAgent.logEvent("flash_button");
                bFlash.setImageResource(R.drawable.torch_on);
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("flash_button")
                        .build());
            } else
            {
                FlurryAgent.logEvent("flash_off_button");
                bFlash.setImageResource(R.drawable.torch);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("flash_off_button")
                        .build());
            }
        }
    }

    public void upgrade(View view) {
        FlurryAgent.logEvent("upgrade_button");
        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("upgrade_button")
                .build());
    }

    public void zoom(View view) {
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.focus();

            // A press while already at maxZoom calls reachMaxZoom. Because the next check then
            // fails, it steps nothing and logs nothing. Any other press clears lastMaxZoom.
            if (mZoom == maxZoom)
                reachMaxZoom();
            else
                lastMaxZoom = false;

            if (mZoom < maxZoom) {
                if (sZoom != null)
                    sZoom.start();
                // Example: at mZoom 5 the step lands on 8, and the label then reads " x 8.0" in
                // yellow.
                stepZoom();

                updateZoom();
                FlurryAgent.logEvent("zoom_button");
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("zoom_button")
                        .build());
            }
        }
    }


    public void unZoom(View view) {
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.focus();
            // Nothing happens at minZoom or below. Above it, stepUnzoom drops to the next lower
            // rung, so 5 becomes 4.
            if (mZoom > minZoom) {
                if (sZoom != null)
                    sZoom.start();
                stepUnzoom();

                updateZoom();
                FlurryAgent.logEvent("unzoom_button");
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("unzoom_button")
                        .build());
            }
        }
    }

    @Override
    public void updateZoom() {
        FlurryAgent.logEvent("pinch_zoom");
        // Stamps the current time and the currentZoom value the change starts from into fields
        // inherited from ZoomActivity.
        transition_started = System.currentTimeMillis();
        transition_started_zoom = currentZoom;

        // Rounds to one decimal: 2.46 times 10 is 24.6, which rounds to 25, and dividing by 10
        // gives " x 2.5".
        tZoomLevel.setText(" x " + Math.round(mZoom * 10f) / 10f);

        // Colour bands are white below 3, yellow from 3 to below 15, and red at 15 and above, so
        // 12 shows yellow and 30 shows red.
        if (mZoom < 3)
            tZoomLevel.setTextColor(Color.WHITE);
        else if (mZoom < 15)
            tZoomLevel.setTextColor(Color.YELLOW);
        else
            tZoomLevel.setTextColor(Color.RED);
    }

    @Override
    public void updateThumbnail() {
        // Posted to the UI thread because views may only be touched there, which lets callers on
        // other threads use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When checkThumbnail fails, the thumbnail view is left as it was rather than
                // hidden.
                if (checkThumbnail()) {
                    thumbnail.setVisibility(View.VISIBLE);
                    // setBackground exists only from Jelly Bean on, so older versions use
                    // setBackgroundDrawable. Both branches load thumb.jpg from the cache
                    // directory.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        thumbnail.setBackgroundDrawable(Drawable.createFromPath(getCacheDir() + File.separator + "thumb.jpg"));
                    else
                        thumbnail.setBackground(Drawable.createFromPath(getCacheDir() + File.separator + "thumb.jpg"));
                }
            }
        });
    }


    public void gallery(View v) {
        FlurryAgent.logEvent("gallery_button");
        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("gallery_button")
                .build());
        // The folder path ends with a separator, as in root plus "/Binoculars/", and
        // GalleryActivity reads it back from the "filesDir" extra.
        String root = Environment.getExternalStorageDirectory().toString();
        String fileDir = root + File.separator + getNameDir() + File.separator;
        Intent gallery = new Intent(this, GalleryActivity.class);
        gallery.putExtra("filesDir", fileDir);
        startActivity(gallery);
    }

    /**
     * Moves mZoom down to the lower rung of the range it lies in on the ladder 1, 2, 3, 4, 8, 12,
     * 30. A value in none of the checked ranges is left unchanged.
     */
    protected void stepUnzoom() {
        if (isLowerBetween(mZoom, 1, 2))
            mZoom = 1;
        else if (isLowerBetween(mZoom, 2, 3))
            mZoom = 2;
        else if (isLowerBetween(mZoom, 3, 4))
            mZoom = 3;
        else if (isLowerBetween(mZoom, 4, 8))
            mZoom = 4;
        else if (isLowerBetween(mZoom, 8, 12))
            mZoom = 8;
        else if (isLowerBetween(mZoom, 12, 30))
            mZoom = 12;

    }

    /**
     * Moves mZoom up to the upper rung of its range on the same ladder. A value in none of the
     * checked ranges is left unchanged.
     */
    protected void stepZoom() {
        if (isBetween(mZoom, 1, 2))
            mZoom = 2;
        else if (isBetween(mZoom, 2, 3))
            mZoom = 3;
        else if (isBetween(mZoom, 3, 4))
            mZoom = 4;
        else if (isBetween(mZoom, 4, 8)) {
            // The first step into 8 shows a non-cancelable warning once, then clears the local
            // flag and tells app to stop showing it.
            if (warningHardZoom)
            {
                new AlertDialog.Builder(BinocularsActivity.this).setTitle(getString(R.string.superzoom_title)).setMessage(getString(R.string.superzoom_message))
                        .setNeutralButton("Close", null).setCancelable(false).show();
                warningHardZoom = false;
                app.setWarningHardZoom(false);
            }
            mZoom = 8;
        }
        else if (isBetween(mZoom, 8, 12))
            mZoom = 12;
        else if (isBetween(mZoom, 12, 30))
            mZoom = 30;
    }
}
