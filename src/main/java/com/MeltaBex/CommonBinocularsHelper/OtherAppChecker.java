/*
 * Offers to remove this app when another given package is installed. A package lookup that throws
 * means the other app is absent, and the method returns without showing anything. Otherwise a
 * dialog offers Uninstall, which asks the system to delete this app's own package, or Close, which
 * only dismisses it.
 */
package com.MeltaBex.CommonBinocularsHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Tells the user when another version of this app is installed. */
public class OtherAppChecker {

	/**
	 * When otherPackage is installed, offers to uninstall this app, the kind version; otherwise
	 * shows nothing.
	 */
	public static void otherExist(final Activity activity, String otherPackage, String thisName,
			String otherName, String kind) {
		try {
			// Flags of 0 request no extra package data, because only whether the lookup throws
			// matters here.
			activity.getPackageManager().getPackageInfo(otherPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(otherName + " is installed")
			.setMessage("You already have " + otherName + ". Uninstall " + thisName + ", the " + kind + " version?")
			.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The URI names this app's package, not otherPackage, so the system
					// uninstaller offers to remove the app that is running.
					activity.startActivity(new Intent(Intent.ACTION_DELETE,
							Uri.parse("package:" + activity.getPackageName())));
				}
			})
			.setNegativeButton("Close", null)
			.show();
	}
}
