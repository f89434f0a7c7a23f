package com.MeltaBex.camerazoomfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.MeltaBex.CommonBinocularsHelper.OtherAppChecker;
import com.MeltaBex.binoculars.BinocularsActivity;
import com.MeltaBex.binoculars.NagScreenLoader;

public class CameraZoomFree extends BinocularsActivity {

	/**
	 * The fields below are set after super.CreateView(), so they replace any values the base
	 * assigned.
	 */
	protected void CreateView() {
		// Call Binoculars CreateView method
		super.CreateView();
		// Set Pre_Name for saving images
		preName = "camera_";
		// Set Name_Dir for creating image mediaStorage folder
		NameDir = "CameraZoom";
		// Set maxZoom to 3
		maxZoom = 3;
		// Set appearance of upgrade button on screen
		bUpgrade.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Call Binoculars onCreate method
		super.onCreate(savedInstanceState);
		// Check if paid version of Camera Zoom exists
		OtherAppChecker.otherExist(CameraZoomFree.this,
				"com.IdanScamerazoom", "Camera Zoom Free", "Camera Zoom",
				"free");
	}

	public void upgrade(View view) {
		// The base upgrade behavior runs before the nag screen opens.
		super.upgrade(view);
		Intent intent = new Intent(CameraZoomFree.this, NagScreenActivity.class);
		startActivity(intent);

	}

	/**
	 * The post-increment tests the old value, so the nag shows on calls one, four and seven, when
	 * reachMaxZoomCount is 0, 3 and 6.
	 */
	@Override
	protected void reachMaxZoom() {
		super.reachMaxZoom();
		// Count every time the reachMaxZoom method is called.
		// Show NagScreen every third time
		if ((NagScreenLoader.reachMaxZoomCount++) % 3 == 0) {
			// Construct Paid version advertisment screen
			Intent intent = new Intent(CameraZoomFree.this,
					NagScreenActivity.class);
			// Launch the Paid version advertisment screen
			startActivity(intent);

		}

	}

}
