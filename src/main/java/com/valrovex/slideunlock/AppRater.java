/*
 * Keeps a launch count and first-launch time in the "apprater" preferences and shows a
 * three-button rate dialog on a launch that meets both limits. app_launched must run once per
 * launch: it adds one to the count, saves it, and stamps the first launch only when none is
 * stored. The dialog's buttons write to the same preferences. Rating or declining sets
 * dontshowagain, so every later call returns at once. Later resets both count and start time, so
 * both limits must be reached again.
 */
package com.valrovex.slideunlock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Counts the theme picker's launches and, once the app has been used for DAYS_UNTIL_PROMPT days
 * and LAUNCHES_UNTIL_PROMPT launches, asks the user to rate it in the store.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		// Example: with 6 launches stored, this call records 7 and so reaches
		// LAUNCHES_UNTIL_PROMPT.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("launch_count", launch_count);
		// A stored 0 means no first launch was recorded, so only the very first call stamps the
		// current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		editor.apply();

		// The day product is made long by the final 1000L, giving 259,200,000 ms for 3 days. The
		// dialog shows on every launch past both limits until a button stores a choice.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.rate_title);
		dialog.setMessage(R.string.rate_message);
		dialog.setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The store app's page, or the web page where no store app is installed
				String id = context.getPackageName();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
				}
				prefs.edit().putBoolean("dontshowagain", true).apply();
			}
		});
		dialog.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Counting starts again from this launch
				prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).apply();
			}
		});
		dialog.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				prefs.edit().putBoolean("dontshowagain", true).apply();
			}
		});
		dialog.show();
	}
}
