/*
 * Screen that promotes the paid app. It inflates nag_screen, and either handler closes the screen,
 * buy only after opening the store page.
 */
package com.MeltaBex.camerazoomfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/** Advertises the paid Camera Zoom and opens its store page. */
public class NagScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nag_screen);
	}

	/**
	 * Takes a View so it fits the layout onClick signature; the activity finishes right after the
	 * store intent is started.
	 */
	public void buy(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.IdanScamerazoom")));
		finish();
	}

	public void close(View view) {
		finish();
	}
}
