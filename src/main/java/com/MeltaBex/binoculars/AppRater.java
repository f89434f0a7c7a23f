/*
 * Keeps a launch count and a first-launch time in the private "apprater" preferences. When both
 * thresholds are met, it shows a three-button rate dialog. Every choice commits through the same
 * editor that counted the launch: rating and refusing set dontshowagain, which stops all later
 * counting, while reminding only resets the count.
 */
package com.MeltaBex.binoculars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/** Asks the user to rate the app once it has been launched often enough over a few days. */
public class AppRater {
	/**
	 * The age is compared in milliseconds: 3 * 24 * 60 * 60 is 259200 as an int, and the final
	 * 1000L widens it to the long 259,200,000 before the addition.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	/**
	 * Both conditions must hold, so seven launches within the first three days still wait until
	 * the third day has passed.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	/** Counts this launch and shows the rate prompt when it is due. */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The count is incremented before the test, so the seventh call is the first one to reach
		// LAUNCHES_UNTIL_PROMPT.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded, so the first call stamps the current
		// time and later calls keep it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// Commits before the check, so this launch is counted even if the dialog is never
		// answered.
		editor.commit();
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			showRateDialog(context, editor);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(context)
			.setTitle("Rate this app")
			.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Setting dontshowagain makes app_launched return at once from now on, so the
					// count stops growing and the prompt never returns.
					editor.putBoolean("dontshowagain", true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only the count restarts; date_firstlaunch stays as it was, so the three-day
					// condition is already met and seven more launches bring the prompt back.
					editor.putLong("launch_count", 0).commit();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
