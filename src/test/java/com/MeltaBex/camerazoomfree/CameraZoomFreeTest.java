/*
 * Robolectric tests of the free CameraZoomFree app: its own photo folder and name prefix, a zoom
 * ladder that tops out at 3.0, an offer to uninstall itself when the paid package is present, and
 * a nag screen opened from Upgrade and on presses past the top. addCameras runs before each test
 * and resets the nag counter, and nagOpened() removes the started intent it reads, so each call
 * sees only what was started since the previous call.
 */
package com.MeltaBex.camerazoomfree;

import static com.MeltaBex.Device.feed;
import static com.MeltaBex.Device.idle;
import static com.MeltaBex.Device.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.MeltaBex.Device;
import com.MeltaBex.binoculars.NagScreenLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraZoomFreeTest {

    private CameraZoomFree activity;

    @Before
    public void addCameras() {
        Device.addBackAndFront();
        // The counter is static and outlives each test's activity, so it is zeroed here; otherwise
        // the overshoot pattern checked below would depend on test order.
        NagScreenLoader.reachMaxZoomCount = 0;
    }

    private void start() {
        activity = Robolectric.buildActivity(CameraZoomFree.class).setup().get();
    }

    private boolean nagOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(NagScreenActivity.class.getName());
    }

    @Test
    public void ownSettingsNameThePhotosAndStopAtThree() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bUpgrade).getVisibility());
        press(activity, "Turn");
        press(activity, "Capture");
        feed((CameraBridgeViewBase) activity.findViewById(R.id.HelloOpenCvView));
        String[] photos = new File(Environment.getExternalStorageDirectory(), "CameraZoom").list();
        assertTrue(photos[0].startsWith("camera_"));
        // After three presses the label still reads 3.0.
        for (int i = 0; i < 3; i++)
            press(activity, "+");
        assertEquals(" x 3.0", ((TextView) activity.findViewById(R.id.tZoomLevel)).getText().toString());
    }

    @Test
    public void paidVersionInstalledOffersToUninstallThisOne() {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PackageInfo paid = new PackageInfo();
        // Once the package manager reports the paid package, a fresh start shows the uninstall
        // dialog.
        paid.packageName = "com.IdanScamerazoom";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paid);
        start();
        // Yes on that dialog sends ACTION_DELETE for this free app's own package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.MeltaBex.binoculars", intent.getDataString());
    }

    @Test
    public void nagScreenOnUpgradeAndEveryThirdOvershoot() {
        start();
        press(activity, "Upgrade");
        assertTrue(nagOpened());
        // Two presses bring the zoom to its top, so the loop's seven presses are overshoots 1 to
        // 7; with the counter at 0 the nag opens on the 1st, 4th and 7th, which gives N--N--N.
        press(activity, "+");
        press(activity, "+");
        String opened = "";
        for (int i = 0; i < 7; i++) {
            press(activity, "+");
            opened += nagOpened() ? "N" : "-";
        }
        assertEquals("N--N--N", opened);
    }

    @Test
    public void nagScreenOpensThePaidAppsStorePage() {
        NagScreenActivity nag = Robolectric.buildActivity(NagScreenActivity.class).setup().get();
        press(nag, "Get Camera Zoom");
        assertEquals("market://details?id=com.IdanScamerazoom",
                shadowOf(nag).getNextStartedActivity().getDataString());
        assertTrue(nag.isFinishing());
    }
}
