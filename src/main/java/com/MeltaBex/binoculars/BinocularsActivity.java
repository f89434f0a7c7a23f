/*
 * Shows a camera preview through OpenCV and zooms digitally by cropping the centre of each frame
 * and scaling it back to full size. Button steps ease toward the new zoom over 700 ms, while
 * values passed to zoomFactor apply at once. onResume calls the loader callback, which builds the
 * views in CreateView and enables the camera view; onPause saves the flash and camera choice to
 * preferences and releases the sounds, and onResume reapplies that choice. A photo comes either
 * from the next preview frame or from a full camera picture handed to onPictureTaken. Both paths
 * crop by the current zoom, rotate for the screen, write a timestamped JPEG and a 200x200 cache
 * thumbnail, and register the file with the media scanner.
 */
package com.MeltaBex.binoculars;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Serves as the frame listener for the camera view, returning the zoomed Mat to draw, and as the
 * picture callback for full-resolution captures.
 */
public class BinocularsActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2, Camera.PictureCallback {
	protected static final String TAG = "Binoculars";
	/**
	 * Zoom that turn() restores when switching cameras.
	 */
	protected static float DEFAULTZOOM = 1.0f;
	protected String NameDir = "Binoculars";
	protected String preName = "binoculars_";
	/**
	 * Target zoom set by the buttons or by zoomFactor. currentZoom is the value actually applied
	 * to frames, and it trails Zoom while a transition runs.
	 */
	protected float Zoom = 1.0f;
	protected float currentZoom = 1.0f;
	/**
	 * Bounds checked by zoom(), unzoom() and zoomFactor(); the step tables in stepZoom and
	 * stepUnzoom end at these same values, 1 and 30.
	 */
	protected int minZoom = 1;
	protected int maxZoom = 30;
	/**
	 * True once the maximum has been reported by reachMaxZoom, so repeated over-range values
	 * report it only once until the zoom drops back.
	 */
	protected boolean lastMaxZoom = false;
	/**
	 * Set on the UI thread by takePicture and read and cleared by the next onCameraFrame call,
	 * which saves that one frame.
	 */
	protected boolean isTakingPhoto = false;
	/**
	 * Zoom and time at which the current easing started. transition_started begins at 0, so frames
	 * use Zoom directly until the first updateZoom() call.
	 */
	private float transition_started_zoom = 1.0f;
	private long transition_started;
	private static long transition_lasting = 700;
	protected boolean focus = false;
	/**
	 * Lets the high-zoom warning dialog appear only once per activity instance.
	 */
	private boolean warningHardZoom = true;
	/**
	 * Set in CreateView; the capture toast uses it as its context.
	 */
	public static BinocularsActivity instance;
	/**
	 * Read from the saved-state bundle in onCreate and acted on in CreateView by clicking the
	 * flash or turn button.
	 */
	private boolean restoreFlash = false;
	private boolean restoreFront = false;
	/**
	 * Boolean flash state returned by onRetainNonConfigurationInstance, or null on a fresh start.
	 */
	private Object retainedFlash;
	// The zoomed preview frame, one buffer for all frames.
	private Mat frame;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Null until the first CreateView, which is why the handlers check it before use.
	 */
	private ViewHolder mOpenCvCameraView;
	private ImageButton bFlash;
	protected MediaPlayer sFocus;
	protected MediaPlayer sZoom;
	protected MediaPlayer sCapture;
	private OrientationEventListener mOrientationEventListener;
	private int orientation;
	private ImageButton bTurn;
	protected TextView tZoomLevel;
	protected ImageView bUpgrade;
	protected ImageView thumbnail;
	@Override
	public void onStart() {
		super.onStart();
		if(!OpenCVLoader.initDebug()) {
            super.finish();
        }
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
	    EasyTracker.getInstance().activityStart(this);

	}
	@Override
	public void onStop()
	{
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this); 
	    FlurryAgent.onEndSession(this);
	}
	/**
	 * Runs from the loader callback on every onResume. It therefore inflates the layout again,
	 * recreates the sounds released in onPause, and re-enables the orientation listener.
	 */
	protected void CreateView() {
		Log.i(TAG, "called CreateView");
		instance = this;
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.binoculars);
		tZoomLevel = (TextView) findViewById(R.id.tZoomLevel);
		tZoomLevel.setTextColor(Color.WHITE);
		bUpgrade = (ImageView) findViewById(R.id.bUpgrade);
		bUpgrade.setVisibility(View.GONE);
		mOpenCvCameraView = (ViewHolder) findViewById(R.id.HelloOpenCvView);
		mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
		mOpenCvCameraView.setCvCameraViewListener(this);
		// MediaPlayer.create returns null when it fails, so every later use of these players is
		// null-checked.
		sCapture =  MediaPlayer.create(getApplicationContext(), R.raw.camera_shutter_click_01);
		sZoom = MediaPlayer.create(getApplicationContext(), R.raw.camera_focusing_01);
		sFocus = MediaPlayer.create(getApplicationContext(), R.raw.camera_focusing_01);
		bTurn = (ImageButton) findViewById(R.id.bTurn);
		thumbnail = (ImageView) findViewById(R.id.bGallery);

		// The turn button is shown only when the view reports a second camera.
		if(mOpenCvCameraView.hasSecondCamera()) {
			bTurn.setVisibility(View.VISIBLE);
		}
		else {
			bTurn.setVisibility(View.GONE);
		}
		bFlash = (ImageButton) findViewById(R.id.bFlash);
		if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			bFlash.setVisibility(View.VISIBLE);
		}
		else {
			bFlash.setVisibility(View.GONE);
		}
		// Fires on small tilts as well. The view is told only when the mapped screen orientation
		// differs from the last one seen.
		mOrientationEventListener = new OrientationEventListener(this) {
			
			@Override
			public void onOrientationChanged(int orient) {
				if(orientation != getScreenOrientation()) {
					orientation = getScreenOrientation();
					if(mOpenCvCameraView!=null)
						mOpenCvCameraView.changeOrientation(orientation);
				
				}
			}
		};
		// Flash state passed from onRetainNonConfigurationInstance across a configuration change,
		// taken in onCreate since it is gone by onResume, and used once.
		Object data = retainedFlash;
		retainedFlash = null;
		if(data!=null) {
			if((Boolean) data) {
				mOpenCvCameraView.FlashOn();
			}
		
		}
		mOrientationEventListener.enable();
		updateThumbnail();
		// Uses the buttons' own click handlers, so the icon, flash state and zoom reset follow the
		// same path as a real tap.
		if(restoreFlash) {
			Log.i(TAG, "restoring the flash");
			bFlash.callOnClick();
		}
		if(restoreFront) {
			bTurn.callOnClick();
		}
	}
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // Must be read here. The retained object is available only during the creation that
        // follows a configuration change.
        retainedFlash = getLastNonConfigurationInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// Clears the flags that onPause wrote, so a new creation does not reapply an older flash
		// or camera choice. onPause writes them again before each later resume.
		editor.putBoolean("was_flash", false);
		editor.putBoolean("was_front", false);
		editor.commit();
			FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
		    EasyTracker.getInstance().activityStart(this); 
	
			Log.i(TAG, "called onCreate");
			// After a recreation, these bundle flags decide whether CreateView toggles the flash
			// or switches to the front camera.
			if(savedInstanceState!=null) {

				restoreFlash = false;
				restoreFront = false;
				if(savedInstanceState.getBoolean("changeFlash", false)) {
					restoreFlash = true;
					Log.i(TAG, "the flash is to be restored");
				}
				if(savedInstanceState.getBoolean("changeCamera", false)) {
					restoreFront = true;
				}
			}

    }
    /**
     * Plays the focus sound, if it exists, and then asks the camera view to focus.
     */
    public void doFocus() {
        if (sFocus != null) {
        	sFocus.start();
        }
        if(mOpenCvCameraView!=null) {
        	mOpenCvCameraView.Focus();
        }
  
    }
    public void onPause()
    {
        super.onPause();
        // The choice is stored before disableView, while the view can still report its flash and
        // camera state.
        if (mOpenCvCameraView != null) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("was_flash", mOpenCvCameraView.isFlash());
    		editor.putBoolean("was_front", mOpenCvCameraView.isFrontCamera());
    		editor.commit();

            mOpenCvCameraView.disableView();
            // CreateView makes the sounds and enables the listener again on resume.
            mOrientationEventListener.disable();
            if (sCapture != null)
                sCapture.release();
            if (sZoom != null)
                sZoom.release();
            if (sFocus != null)
                sFocus.release();
        }
    }

    /**
     * Disables the view again in case the activity is destroyed without a normal pause.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    public void onCameraViewStarted(int width, int height) {
    }

    public void onCameraViewStopped() {
    }
    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @SuppressWarnings("deprecation")
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

    	// onResume sets focus, and the first frame afterwards triggers focusing, once the camera
    	// is delivering frames.
    	if(focus) {
    		focus = false;
    		mOpenCvCameraView.Focus();
    	}
        long transition_now = System.currentTimeMillis();
        	if(transition_now >= transition_started + BinocularsActivity.transition_lasting) {
        		currentZoom = Zoom;
        	}
        	else {
        		// Eases from transition_started_zoom toward Zoom over transition_lasting (700 ms).
        		// Rising from 1 to 2, at 350 ms ratio is 0.5 and currentZoom is 1 + (2-1)*0.5 =
        		// 1.5. Once 700 ms have passed it is set to Zoom.
        		float ratio = (float)(transition_now - transition_started)/BinocularsActivity.transition_lasting;
        		if(transition_started_zoom > Zoom) {
        			// Falling from 4 to 3, at 350 ms currentZoom is 4 - (4-3)*0.5 = 3.5.
        			currentZoom = transition_started_zoom - (transition_started_zoom-Zoom)*ratio;
        		} else {
        			currentZoom = transition_started_zoom + (Zoom-transition_started_zoom)*ratio;
        		}
        	}
        	Mat rgba = inputFrame.rgba();

	    	// crop the centre by the current zoom and scale it back to the full frame size
	    	int w = rgba.width();
	    	int h = rgba.height();
	    	// For a 640x480 frame at zoom 2, the crop is 320x240 at (160,120). At zoom 30 it is
	    	// 21x16 at (309,232), because the integer casts truncate 21.33 to 21 and 309.5 to 309.
	    	int cropWidth = (int)(w/currentZoom);
	    	int cropX = (w - cropWidth)/2;
	    	int cropHeight = (int)(h/currentZoom);
	    	int cropY = (h - cropHeight)/2;
	    	Rect roi = new Rect(cropX,cropY,cropWidth,cropHeight);
	    	Mat cropped = rgba.submat(roi);
	    	// The single output buffer is allocated lazily on the first frame and reused after
	    	// that.
	    	if(frame == null)
	    		frame = new Mat();
	    	Mat scaled = frame;
	    	Imgproc.resize(cropped, scaled, new Size(w,h), 0, 0, Imgproc.INTER_LINEAR);
	    	// The input frame and the crop are released here. Only scaled is returned, and the
	    	// camera view draws the returned Mat before the next frame is made in it.
	    	rgba.release();
	    	cropped.release();
    	
    	// The flag is cleared before saving, so exactly one frame is written for each request.
    	if(isTakingPhoto) {
    		isTakingPhoto = false;
    		String root = Environment.getExternalStorageDirectory().toString();
    		File fileDir = new File(root + File.separator + NameDir + File.separator);
    		if(!fileDir.exists()) {
    			fileDir.mkdirs();
    		}
    		// The clone keeps the rotation and colour conversion below from altering the Mat
    		// returned for display.
    		Mat output = scaled.clone();
    		// Transposing and then mirroring around the vertical axis turns the image 90 degrees
    		// clockwise. The front camera gets three turns (270 degrees) and the back camera gets
    		// one.
    		if(getResources().getConfiguration().orientation ==
    	    		Configuration.ORIENTATION_PORTRAIT) {
    			if(mOpenCvCameraView.isToFront()) {
    				Core.flip(output.t(), output, 1);
    				Core.flip(output.t(), output, 1);
    				Core.flip(output.t(), output, 1);
    			} else {
    				Core.flip(output.t(), output, 1);
    			}
    		}
 
             // Two turns rotate the picture 180 degrees for reverse landscape.
             if(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            	 Core.flip(output.t(), output, 1);
            	 Core.flip(output.t(), output, 1);
             }
    		
    		// Reorders the channels from the preview's RGB order into the BGR order that imwrite
    		// expects, keeping four channels.
    		Imgproc.cvtColor(output, output, Imgproc.COLOR_RGB2BGR, 4);
    		// Names have one-second resolution, so a second capture within the same second gets
    		// the same path.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    	    String currentDateandTime = sdf.format(new Date());
    		String fileName = preName + currentDateandTime + ".jpg";
    		String path = fileDir + File.separator + fileName;

    		// The JPEG format comes from the .jpg extension in the path.
    		Highgui.imwrite(path, output);
    		saveThumbnail(output);
    		output.release();
    		// Registers the new file so gallery apps can list it.
    		MediaScannerConnection.scanFile(this,
    				new String[] { path }, null,
    				null);
    		// A Toast has to be shown from the UI thread, so it is posted there.
    		runOnUiThread(new Runnable() {

    		    public void run() {
    		        Toast.makeText(BinocularsActivity.instance, "Photo captured!", Toast.LENGTH_SHORT).show();
    		    }
    		  });
    	}
        return scaled;
    }
    /**
     * Half-open range [lower, upper). A value on a boundary therefore counts as the start of the
     * next step when zooming in: 2 steps to 3.
     */
    public static boolean isBetween(float x, int lower, int upper) {
    	  return lower <= x && x < upper;
    	}
    /**
     * Range (lower, upper], the mirror of isBetween. When zooming out, a boundary counts as the
     * end of the lower step: 3 steps down to 2.
     */
    public static boolean isLowerBetween(float x, int lower, int upper) {
    	  return lower < x && x <= upper;
    	}
    /**
     * Moves Zoom up to the next stop in the sequence 1, 2, 3, 4, 8, 12, 30. An in-between value
     * from zoomFactor, such as 5.3, goes to 8. At 30 or above no branch matches and Zoom stays
     * unchanged.
     */
    private void stepZoom() {
    	if(isBetween(Zoom, 1, 2)) {
    		Zoom = 2.0f;
    	} else if(isBetween(Zoom, 2, 3)) {
    		Zoom = 3.0f;
    	} else if(isBetween(Zoom, 3, 4)) {
    		Zoom = 4.0f;
    	} else if(isBetween(Zoom, 4, 8)) {
    		// The warning appears the first time a step lands on 8.
    		if(warningHardZoom) {
        		new AlertDialog.Builder(this)
			      .setTitle(getString(R.string.superzoom_title))
			      .setMessage(getString(R.string.superzoom_message))
			      .setNeutralButton("Close", null)
			      .setCancelable(false)
			      .show();
        		warningHardZoom = false;
        	}
    		Zoom = 8.0f;
    	} else if(isBetween(Zoom, 8, 12)) {
    		Zoom = 12.0f;

    	} else if(isBetween(Zoom, 12, 30)) {
    		Zoom = 30.0f;
    		
    	}
    }
    /**
     * Moves Zoom down to the previous stop. For example, 5.3 goes to 4 and 30 goes to 12. At 1 or
     * below nothing matches.
     */
    private void stepUnzoom() {
    	if(isLowerBetween(Zoom, 1, 2)) {
    		Zoom = 1.0f;
    	} else if(isLowerBetween(Zoom, 2, 3)) {
    		Zoom = 2.0f;
    	} else if(isLowerBetween(Zoom, 3, 4)) {
    		Zoom = 3.0f;
    	} else if(isLowerBetween(Zoom, 4, 8)) {
    		Zoom = 4.0f;
    	} else if(isLowerBetween(Zoom, 8, 12)) {
    		Zoom = 8.0f;
    	} else if(isLowerBetween(Zoom, 12, 30)) {
    		Zoom = 12.0f;
    	}
    }
    /**
     * Clamps over-range values: 45 becomes 30, and reachMaxZoom runs only on the first such call.
     * Values below minZoom, such as 0.8, are dropped without any update.
     */
    public void zoomFactor(float zoom) {
    	if(zoom > maxZoom) {
    		if(!lastMaxZoom) {
    			reachMaxZoom();
    		}
    		zoom = maxZoom;
    	} else {
    		lastMaxZoom = false;
    	}
    	if(zoom<=maxZoom && zoom >=minZoom) 
    		updateZoom(zoom);
    }
    /**
     * Records that the maximum was hit; subclasses may override it to react.
     */
    protected void reachMaxZoom() {
		lastMaxZoom = true;

    }
	public void zoom(View view) {
		if(mOpenCvCameraView!=null) {
			mOpenCvCameraView.Focus();
			// lastMaxZoom is set or cleared before stepping, so it reflects the zoom before this
			// tap.
			if(Zoom == maxZoom) 
				reachMaxZoom();
			else
				lastMaxZoom = false;
			if(Zoom<maxZoom) {
				if (sZoom != null) {
					sZoom.start();
				}
				stepZoom();
				updateZoom();
				// The analytics value is Zoom truncated to a whole number, so 2.5 is sent as 2.
				EasyTracker.getTracker().sendEvent("ui_action", "button_press","zoom_button", (long) Zoom);
				FlurryAgent.logEvent("zoom_button");

			} 
			
		}
	}
	public void unzoom(View view) {
		if(mOpenCvCameraView!=null) {
			mOpenCvCameraView.Focus();
			// At the minimum, a tap only focuses: no sound plays and the zoom does not change.
			if(Zoom>minZoom) {
				if (sZoom != null) {
					sZoom.start();
				}
				stepUnzoom();
				updateZoom();
				EasyTracker.getTracker().sendEvent("ui_action", "button_press","unzoom_button", (long) Zoom);
				FlurryAgent.logEvent("unzoom_button");

			}
		}
		
	}
	/**
	 * Starts easing from currentZoom rather than the old Zoom, so a tap during a running
	 * transition continues from the picture shown now. The label rounds to one decimal: 2.34
	 * becomes 23.4, then 23, and is shown as " x 2.3".
	 */
	public void updateZoom() {
		transition_started = System.currentTimeMillis();
		transition_started_zoom = currentZoom;
		tZoomLevel.setText(" x " + Math.round(Zoom*10)/10f);
		// The label is white below 3, yellow from 3 up to 15, and red from 15.
		if(Zoom < 3) {
			tZoomLevel.setTextColor(Color.WHITE);
		}
		else if(Zoom < 15) {
			tZoomLevel.setTextColor(Color.YELLOW);
		}
		else {
			tZoomLevel.setTextColor(Color.RED);
		}
	}
	/**
	 * Sets both Zoom and currentZoom, so the frame path sees the new value at once with no easing.
	 */
	public void updateZoom(float z) {
		EasyTracker.getTracker().sendEvent("ui_action", "zoom_press","pinch_zoom", (long) z);
		FlurryAgent.logEvent("pinch_zoom");
		Zoom = z;
		currentZoom = z;
		tZoomLevel.setText(" x " + Math.round(Zoom*10)/10f);
		if(Zoom < 3) {
			tZoomLevel.setTextColor(Color.WHITE);
		}
		else if(Zoom < 15) {
			tZoomLevel.setTextColor(Color.YELLOW);
		}
		else {
			tZoomLevel.setTextColor(Color.RED);
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance()
	{
	    // Returns the flash state as a Boolean. CreateView in the recreated activity reads it once
	    // and turns the flash on if it is true.
	    return mOpenCvCameraView.isFlash();
	}
	public void turn(View view) {
		if(mOpenCvCameraView!=null) {
			// Turns the flash off and resets its icon before switching cameras.
			if(mOpenCvCameraView.isFlash()){
				mOpenCvCameraView.changeFlash();
				bFlash.setBackgroundResource(R.drawable.torch);

			}
			EasyTracker.getTracker().sendEvent("ui_action", "button_press","change_camera_button",1L);

			FlurryAgent.logEvent("change_camera_button");
			if(mOpenCvCameraView.hasSecondCamera()) {
				// Zoom returns to the default with easing, starting from wherever currentZoom is.
				Zoom = DEFAULTZOOM;
				updateZoom();
				mOpenCvCameraView.switchCamera();
				// The flash button is shown only for the back camera, and only if the device
				// reports a camera flash.
				if(!mOpenCvCameraView.getFront()) {
					if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
						bFlash.setVisibility(View.VISIBLE);
					}
					else {
						bFlash.setVisibility(View.GONE);
					}
					
				}
				else {
					bFlash.setVisibility(View.GONE);
				}

			}
		}
		
	}
	
	/**
	 * Only records analytics events.
	 */
	public void upgrade(View view) {
		EasyTracker.getTracker().sendEvent("ui_action", "button_press","upgrade_button",1L);

		FlurryAgent.logEvent("upgrade_button");

	}
	public void torch(View view) {
		if(mOpenCvCameraView!=null) {
			mOpenCvCameraView.changeFlash();
			// Reads the state after toggling to choose the icon. The analytics value is 1 for on
			// and 2 for off.
			if(mOpenCvCameraView.isFlash()) {
				bFlash.setBackgroundResource(R.drawable.torch_on);
				EasyTracker.getTracker().sendEvent("ui_action", "button_press","flash_button",1L);

				FlurryAgent.logEvent("flash_button");
			} else {
				bFlash.setBackgroundResource(R.drawable.torch);
				EasyTracker.getTracker().sendEvent("ui_action", "button_press","flash_button",2L);

				FlurryAgent.logEvent("flash_off_button");
			}
		}
	}
	public void more(View view) {
		EasyTracker.getTracker().sendEvent("ui_action", "button_press","more_button",1L);

		FlurryAgent.logEvent("more_button");
		// Opens the URL stored in the more_url string resource with ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_url)));
		startActivity(browserIntent);
	}

	public void capture(View view) {
		EasyTracker.getTracker().sendEvent("ui_action", "button_press","capture_button",2L);

		FlurryAgent.logEvent("capture_button");

		if(mOpenCvCameraView!=null) {
			 if (sCapture != null) {
				 sCapture.start();
		        }
			 // Below Honeycomb, or on the front camera, the photo is the next zoomed preview
			 // frame. Otherwise the view gets this activity as the picture callback, and the photo
			 // arrives in onPictureTaken.
			 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
					 || mOpenCvCameraView.isToFront())
				 takePicture();
			else {
				mOpenCvCameraView.launchCapture(this);
			}
		}
	}
	private void takePicture() {
		isTakingPhoto = true;
	}
    @Override
    public void onResume()
    {
        super.onResume();
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // onStart has already run initDebug, so the callback is called directly with SUCCESS to
        // build the view and enable the camera.
        mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        if(mOpenCvCameraView!=null) {
        	// The flags come from onPause. onCreate clears them on a new creation, so only a pause
        	// and resume within one instance restores them.
        	if(prefs.getBoolean("was_flash", false)) {
        		mOpenCvCameraView.changeFlash();
        	}
        	if(prefs.getBoolean("was_front", false)) {
        		mOpenCvCameraView.changeCamera();
        	}
        	if(mOpenCvCameraView.isFlash()) {
        		bFlash.setBackgroundResource(R.drawable.torch_on);
        	} else {
        		bFlash.setBackgroundResource(R.drawable.torch);
        	}
        }
    	AppRater.app_launched(this);
		// Starts a transition from currentZoom to Zoom and writes the label into the TextView that
		// CreateView just created.
		updateZoom();
        focus = true;

    }
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {

            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    Log.i(TAG, "OpenCV loaded successfully");
        			EasyTracker.getTracker().sendEvent("opencv", "initialization", "SUCCESS", 0L);
        			FlurryAgent.logEvent("opencv_success");
                    CreateView();
                    mOpenCvCameraView.enableView();
                } break;
                default:
                {
                    // On failure, the base class handles the status and no view is created.
                    super.onManagerConnected(status);
        			EasyTracker.getTracker().sendEvent("opencv", "initialization", "FAIL", 0L);
        			FlurryAgent.logEvent("opencv_fail");

                } break;
            }
        }
    };
    /**
     * Returns the eased value currently applied to frames, not the target Zoom.
     */
    public float getZoom() {
    	return currentZoom;
    }
    @SuppressLint("NewApi")
	private int getScreenOrientation(){
    	Display display = getWindowManager().getDefaultDisplay();
    	int orientation = display.getRotation();

    	DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;

	    if ( (orientation == Surface.ROTATION_0
	            || orientation == Surface.ROTATION_180) && (height > width ) ) {
	            switch(orientation) {
	                case Surface.ROTATION_0:
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                    break;
	                case Surface.ROTATION_90:
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                    break;
	                case Surface.ROTATION_180:
	                    orientation =
	                          ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                    break;
	                case Surface.ROTATION_270:
	                    orientation =
	                          ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                    break;
	                default:
	                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
	                          "portrait.");
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                    break;
	            }
	    }
	    else if ((orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)&& (width >height )) {
	            switch(orientation) {
	                case Surface.ROTATION_90:
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                    break;
	                case Surface.ROTATION_180:
	                    orientation =
	                          ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                    break;
	                case Surface.ROTATION_270:
	                    orientation =
	                          ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                    break;
	                case Surface.ROTATION_0:
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                    break;
	                default:
	                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
	                          "portrait.");
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                    break;
	            }
	    }
	    else {
		    // natural orientation of the device is landscape
		    switch(orientation) {
	        case Surface.ROTATION_0:
	            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            break;
	        case Surface.ROTATION_90:
	            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            break;
	        case Surface.ROTATION_180:
	            orientation =
	                  ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	            break;
	        case Surface.ROTATION_270:
	            orientation =
	                  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            break;
	        default:
	            Log.e(TAG, "Unknown screen orientation. Defaulting to " +
	                  "landscape.");
	            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            break;
	    }

	    }
	    return orientation;

	
	}
    
    /**
     * Receives the encoded JPEG from the camera, saves it, and then rewrites the same file as a
     * cropped and rotated version.
     */
    @SuppressLint("NewApi")
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
    	Log.i("PICTURE","ON PICTURE TAKEN");

		String root = Environment.getExternalStorageDirectory().toString();
		File fileDir = new File(root + File.separator + NameDir + File.separator);
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}
		    		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	    String currentDateandTime = sdf.format(new Date());
		String fileName = preName + currentDateandTime + ".jpg";
		String path = fileDir + File.separator + fileName;
		
		  // The stream is closed in the finally block even if the write fails. On any failure the
		  // preview is restarted and nothing further is saved.
		  try {
	
		         FileOutputStream outStream = new FileOutputStream(path);
		         try {
		        	 outStream.write(data);
		         } finally {
		        	 outStream.close();
		         }
		  } catch (FileNotFoundException e) {
		         e.printStackTrace();
		         camera.startPreview();
		         return;
		  } catch (IOException e) {
		         e.printStackTrace();
		         camera.startPreview();
		         return;
		  }
		  
		  // Reads the saved file back as a BGR Mat, so no channel reordering is needed before the
		  // final imwrite.
		  Mat image = Highgui.imread(path);

		  // Uses the same easing formula as onCameraFrame, so the picture matches the zoom shown
		  // at that moment.
		  long transition_now = System.currentTimeMillis();
		  if(transition_now >= transition_started + BinocularsActivity.transition_lasting) {
	      		currentZoom = Zoom;
	      	}
	      	else {
	      		float ratio = (float)(transition_now - transition_started)/BinocularsActivity.transition_lasting;
	      		if(transition_started_zoom > Zoom) {
	      			currentZoom = transition_started_zoom - (transition_started_zoom-Zoom)*ratio;
	      		} else {
	      			currentZoom = transition_started_zoom + (Zoom-transition_started_zoom)*ratio;
	      		}
	      	}


			int w = image.width();
			int h = image.height();
			int cropWidth = (int)(w/currentZoom);
			int cropX = (w - cropWidth)/2;
			int cropHeight = (int)(h/currentZoom);
			int cropY = (h - cropHeight)/2;
			Rect roi = new Rect(cropX,cropY,cropWidth,cropHeight);
			Mat cropped = image.submat(roi);
			// Allocated here as a new Mat for each picture, since the shared preview buffer may be
			// in use by the frame path.
			Mat scaled = new Mat(new Size(w,h), image.type());
			Imgproc.resize(cropped, scaled, scaled.size(), 0, 0, Imgproc.INTER_LINEAR);
			image.release();
			cropped.release();

			// The rotations match those applied to preview captures.
			Mat output = scaled.clone();
			if(getResources().getConfiguration().orientation ==
		    		Configuration.ORIENTATION_PORTRAIT) {
				if(mOpenCvCameraView.isToFront()) {
					Core.flip(output.t(), output, 1);
					Core.flip(output.t(), output, 1);
					Core.flip(output.t(), output, 1);
				} else {
					Core.flip(output.t(), output, 1);
				}
			}
			
            if(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
           	 Core.flip(output.t(), output, 1);
           	 Core.flip(output.t(), output, 1);
            }
		  // Overwrites the raw camera JPEG written above with the processed image.
		  Highgui.imwrite(path, output);
  		  saveThumbnail(output);
		  output.release();
  		MediaScannerConnection.scanFile(this,
				new String[] { path }, null,
				null);

      	// The camera preview stops after a picture is taken, so it is started again here.
      	camera.startPreview();
	}
	/**
	 * Returns null when the folder is missing or empty. The array has one slot per folder entry,
	 * and only entries ending in .jpg or .JPG are filled.
	 */
	protected String[] loadFiles(){
		String root = Environment.getExternalStorageDirectory().toString();
		File fileDir = new File(root + File.separator + NameDir + File.separator);
		File[] sdDirList = fileDir.listFiles();
		if(sdDirList == null || sdDirList.length == 0)
			return null;
		String[] paths = new String[sdDirList.length];
		for(int i = 0 ; i < sdDirList.length; i++) {

			if(sdDirList[i].getName().endsWith(".jpg") || sdDirList[i].getName().endsWith(".JPG")) {
				paths[i] = sdDirList[i].getAbsolutePath();
			}

		}
		return paths;
	}

	/**
	 * Opens the gallery only if loadFiles found entries, passing the path array under the "url"
	 * extra.
	 */
	public void gallery(View v) {
		EasyTracker.getTracker().sendEvent("ui_action", "button_press","gallery",1L);
		FlurryAgent.logEvent("gallery_button");
		String[] urls = loadFiles();
		if(urls!=null) {

		Intent gallery = new Intent(this, GalleryActivity.class);
	 	gallery.putExtra("url", urls);   
	 	startActivity(gallery);
		}
	}
  	public void saveThumbnail(Mat img) {
  		if(img!=null) {
  	  		if (!getCacheDir().exists()) {
  	  			getCacheDir().mkdir();
  	  		}
  	  		// The thumbnail is a fixed 200x200, so the aspect ratio is not kept. Every capture
  	  		// overwrites the same cache file.
  	  		Mat thumb = new Mat(new Size(200.0,200.0), img.type());
  	  		if(thumb!= null) {
  	  		Imgproc.resize(img, thumb, thumb.size(), 0, 0, Imgproc.INTER_LINEAR);
  	  		Highgui.imwrite(getCacheDir()+ File.separator + "thumb.jpg", thumb);
  	  		thumb.release();
  	  		updateThumbnail();
  	  		}
  	  		
  		}

    }
  	@SuppressLint("NewApi")
	public void updateThumbnail() {
      	runOnUiThread(new Runnable() {
  	      @Override
  	      public void run() {
  	    	  if(checkThumbnail()) {
	  	    	  thumbnail.setVisibility(View.VISIBLE);
	  	    	  if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
	  	    	  thumbnail.setBackgroundDrawable(Drawable.createFromPath(getCacheDir()+ File.separator + "thumb.jpg"));
	  	    	  } else {
	  	    	  thumbnail.setBackground(Drawable.createFromPath(getCacheDir()+ File.separator + "thumb.jpg"));
	  	    	  }
		    	  }
  	    	  }
  	      }
    	);
  	}
  	/**
  	 * Checks only that the cached thumbnail file exists, not whether it is readable.
  	 */
  	public boolean checkThumbnail(){
  		File thumbFile = new File(getCacheDir() + File.separator + "thumb.jpg");
  		return thumbFile.exists();
  	}
}
