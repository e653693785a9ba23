/*
 * Robolectric tests that call AppRater.app_launched directly. They seed the "apprater" preferences
 * just below or at the limits and then inspect the dialog that Robolectric records as the latest
 * shown.
 */
package com.valrovex.slideunlock;

import static com.valrovex.slideunlock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** Launches with the given count and first launch before this one. */
	private static void launchAfter(Activity activity, long launches, long daysAgo) {
		// commit writes synchronously, so app_launched sees the seeded count and start time at
		// once and then adds one to the launches.
		prefs("apprater").edit().putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
		AppRater.app_launched(activity);
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void asksOnlyOnceBothLaunchesAndDaysAreReached() {
		Activity activity = Robolectric.setupActivity(AboutUsActivity.class);
		AppRater.app_launched(activity);
		assertEquals(1, prefs("apprater").getLong("launch_count", 0));
		assertTrue(prefs("apprater").getLong("date_firstlaunch", 0) > 0);
		launchAfter(activity, 5, 30);
		// Six stored plus this launch makes seven, which is enough launches, but two days is short
		// of three, so no dialog appears.
		launchAfter(activity, 6, 2);
		assertNull(ShadowDialog.getLatestDialog());
		launchAfter(activity, 6, 3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void laterCountsAgainAndNoThanksStopsForGood() {
		Activity activity = Robolectric.setupActivity(AboutUsActivity.class);
		// Later resets the count to 0. The second dialog's negative button then makes the third
		// launch return early, which leaves exactly two shown dialogs.
		launchAfter(activity, 6, 4);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, prefs("apprater").getLong("launch_count", -1));
		launchAfter(activity, 6, 4);
		press(DialogInterface.BUTTON_NEGATIVE);
		launchAfter(activity, 6, 4);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
