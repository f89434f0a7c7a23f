package com.MeltaBex.binoculars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.opencv.android.JavaCameraView;

/** Supports Pinch and Zoom gestures as a result of a touch event */
public class ViewHolder extends JavaCameraView {
	@SuppressWarnings("unused")
	private static final String TAG = "ViewHolder";

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Overwritten in onScale before it is read, so this starting value is never used.
	 */
	private float mScaleFactor = 1.1f;



	@SuppressLint("NewApi")
	public ViewHolder(Context context, AttributeSet attrs) {
		// Initiate super constructor with same params
		super(context, attrs);
		// Initialize a scale detector that listen to the ScaleListener
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Let event pass to ScaleDetector
		mScaleDetector.onTouchEvent(ev);
		// Let event pass to GestureDetector
		gestureDetector.onTouchEvent(ev);
		// Returning true consumes every touch, so both detectors keep receiving the rest of each
		// gesture.
		return true;

	}

	final GestureDetector gestureDetector =

	new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		// When event is long press -> doFocus
		public void onLongPress(MotionEvent e) {

			// Needs BinocularsActivity.instance to be set before any long press reaches this view.
			BinocularsActivity.instance.doFocus();

		}
	});

	@SuppressLint("NewApi")
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Scale is relative to the current zoom: zoom 2.0 with a 1.5 pinch requests 3.0, while 4.0
		 * with 1.5 gives 6.0, which is clamped to 5.0.
		 */
		@SuppressLint("NewApi")
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Calculates the zoomFactor according to the detector's scale
			// factor
			mScaleFactor = BinocularsActivity.instance.getZoom()
					* detector.getScaleFactor();
			// Makes sure zooms is with boundaries 0.1 and 5.0
			BinocularsActivity.instance.zoomFactor(Math.max(0.1f,
					Math.min(mScaleFactor, 5.0f)));
			// Return true to handle event so next scale events come
			return true;
		}

	}

}
