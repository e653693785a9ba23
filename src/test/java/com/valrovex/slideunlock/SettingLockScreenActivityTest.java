/*
 * Robolectric tests of the lock-screen settings screen, driving it by clicks, key events and
 * seek-bar changes and checking its preview views, stored preferences and activity result. Each
 * test opens the screen through open with a "Type" extra, which decides what result Save returns.
 * Preferences written before open are what the preview starts from, and preferences read
 * afterwards are what Save or Cancel left behind. The last test runs the slide chooser and passes
 * its result back to the settings screen by hand.
 */
package com.valrovex.slideunlock;

import static com.valrovex.slideunlock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingLockScreenActivityTest {
	// In the order of the colour codes 1 to 8
	private static final int[] CLOCK = {R.id.toggle_black, R.id.toggle_dark_gray, R.id.toggle_gray, R.id.toggle_white,
			R.id.toggle_red, R.id.toggle_yellow, R.id.toggle_green, R.id.toggle_blue};
	/**
	 * Same order as CLOCK, so index code-1 picks the transparency toggle for colour code code in
	 * both arrays.
	 */
	private static final int[] TPN = {R.id.toggle_tpn_black, R.id.toggle_tpn_dark_gray, R.id.toggle_tpn_gray, R.id.toggle_tpn_white,
			R.id.toggle_tpn_red, R.id.toggle_tpn_yellow, R.id.toggle_tpn_green, R.id.toggle_tpn_blue};

	/**
	 * Builds and runs the screen through its create, start and resume steps, always with the same
	 * path and position, so the save test can check that these come back unchanged.
	 */
	private static Activity open(int type) {
		Intent intent = new Intent(app(), SettingLockScreenActivity.class).putExtra("Path", "screen_default2.jpg")
				.putExtra("Type", type).putExtra("Position", 1);
		return Robolectric.buildActivity(SettingLockScreenActivity.class, intent).setup().get();
	}

	/**
	 * The id must name a CompoundButton, or the cast throws.
	 */
	private static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void previewShowsStoredSettingsAndFollowsEachControl() {
		// Stored before open so that the preview starts from these values and not from the
		// screen's defaults.
		prefs("MY_SHARED_PREF_SOUND").edit().putBoolean("isSOUND", false).commit();
		prefs("MY_SHARED_PREF_CLOCK").edit().putInt("CLOCK_COLOR", 5).putBoolean("isTRANSPARENT", true)
				.putInt("TRANSPARENT_COLOR", 8).putInt("TRANSPARENT_COLOR_PERCENT", 30).commit();
		Activity activity = open(2);
		assertNotNull(((BitmapDrawable) activity.findViewById(R.id.background).getBackground()).getBitmap());
		assertFalse(checked(activity, R.id.chk_sound));
		TextView clock = activity.findViewById(R.id.digitalClock);
		// Colour code 5 is the fifth toggle, toggle_red, so the clock text starts red.
		assertEquals(Color.RED, clock.getCurrentTextColor());
		View tpn = activity.findViewById(R.id.clock_tpn);
		// The stored percent of 30 becomes an alpha of 0.3, and code 8, toggle_blue, gives the
		// blue background.
		assertEquals(0.3f, tpn.getAlpha(), 0.001);
		assertEquals(Color.BLUE, ((ColorDrawable) tpn.getBackground()).getColor());

		activity.findViewById(R.id.toggle_blue).performClick();
		assertEquals(Color.BLUE, clock.getCurrentTextColor());
		((SeekBar) activity.findViewById(R.id.seek_tpn)).setProgress(70);
		assertEquals(0.7f, tpn.getAlpha(), 0.001);
		// Transparency is stored as on, so this click turns it off: alpha drops to 0 and its
		// settings field is hidden.
		activity.findViewById(R.id.chk_tpn).performClick();
		assertEquals(0f, tpn.getAlpha(), 0);
		assertEquals(View.GONE, activity.findViewById(R.id.tpn_setting_field).getVisibility());
		// Turning the clock off hides its preview and its settings, but as INVISIBLE, not GONE.
		activity.findViewById(R.id.chk_clock).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.clock_field).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.clock_setting_field).getVisibility());
	}

	@Test
	public void colourTogglesActAsOneGroupAndStoreCodesOneToEight() {
		// Transparency is turned on before each open, so its settings field is shown, as the first
		// test proves by hiding it.
		prefs("MY_SHARED_PREF_CLOCK").edit().putBoolean("isTRANSPARENT", true).commit();
		for (int code = 1; code <= 8; code++) {
			Activity activity = open(1);
			activity.findViewById(CLOCK[code - 1]).performClick();
			activity.findViewById(TPN[code - 1]).performClick();
			// Exactly one toggle per group may be checked, the one just clicked. For example, code
			// 3 checks only toggle_gray and toggle_tpn_gray.
			for (int i = 0; i < 8; i++) {
				assertEquals(i == code - 1, checked(activity, CLOCK[i]));
				assertEquals(i == code - 1, checked(activity, TPN[i]));
			}
			activity.findViewById(R.id.btn_save).performClick();
			// Save stores the toggle's index plus one, so toggle_gray is stored as 3.
			assertEquals(code, prefs("MY_SHARED_PREF_CLOCK").getInt("CLOCK_COLOR", 0));
			assertEquals(code, prefs("MY_SHARED_PREF_CLOCK").getInt("TRANSPARENT_COLOR", 0));
		}
	}

	@Test
	public void previewHidesPanelAndBackBringsItBack() {
		Activity activity = open(1);
		View panel = activity.findViewById(R.id.settings_field);
		activity.findViewById(R.id.preview_btn).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		activity.findViewById(R.id.preview_btn).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.preview_btn).performClick();
		// Back while previewing only brings the panel back; the activity must not finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void saveWritesSettingsAndReturnsAsTypeSays() {
		Activity activity = open(2);
		// Sound starts on when nothing is stored, so this click stores false on Save.
		activity.findViewById(R.id.chk_sound).performClick();
		activity.findViewById(R.id.btn_save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("screen_default2.jpg", shadowOf(activity).getResultIntent().getStringExtra("Path"));
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("Position", -1));
		assertFalse(prefs("MY_SHARED_PREF_SOUND").getBoolean("isSOUND", true));
		// The default clock colour 1 and slide 0 are written even though they were never touched.
		assertEquals(1, prefs("MY_SHARED_PREF_CLOCK").getInt("CLOCK_COLOR", 0));
		assertEquals(0, prefs("MY_SHARED_PREF_SLIDE").getInt("SLIDE_TO_UNLOCK", -1));

		activity = open(1);
		activity.findViewById(R.id.btn_save).performClick();
		// Type 1 returns OK without the path extra, and type 4 returns CANCELED even after Save.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(shadowOf(activity).getResultIntent().hasExtra("Path"));
		activity = open(4);
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void cancelAndBackWriteNothingAndClockOffWritesOnlyIsClock() {
		Activity activity = open(2);
		activity.findViewById(R.id.chk_sound).performClick();
		activity.findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		activity = open(2);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Neither Cancel nor Back writes the sound preference, although sound was switched off
		// before Cancel.
		assertFalse(prefs("MY_SHARED_PREF_SOUND").contains("isSOUND"));

		activity = open(2);
		activity.findViewById(R.id.toggle_red).performClick();
		activity.findViewById(R.id.chk_clock).performClick();
		activity.findViewById(R.id.btn_save).performClick();
		assertFalse(prefs("MY_SHARED_PREF_CLOCK").getBoolean("isCLOCK", true));
		// With the clock off, only isCLOCK is written; the red colour picked first is dropped.
		assertFalse(prefs("MY_SHARED_PREF_CLOCK").contains("CLOCK_COLOR"));
	}

	@Test
	public void slideChooserMarksCurrentAndReturnsTheTappedOne() {
		prefs("MY_SHARED_PREF_SLIDE").edit().putInt("SLIDE_TO_UNLOCK", 3).commit();
		Activity settings = open(1);
		ImageView thumb = settings.findViewById(R.id.slider_seekbar);
		// First pass taps row 7; second pass backs out, and the thumbnail must still show slide 7
		// from the first pass.
		for (boolean tap : new boolean[] {true, false}) {
			settings.findViewById(R.id.slide_layout).performClick();
			Intent request = next(settings);
			Activity chooser = Robolectric.buildActivity(SlideSelectScreenActivity.class, request).setup().get();
			ListView list = chooser.findViewById(R.id.list_slide);
			assertEquals(24, list.getAdapter().getCount());
			int current = request.getIntExtra("Slide", -1);
			// The current slide's row is grey and row 20 is white.
			for (int row : new int[] {current, 20})
				assertEquals(row == current ? 0xFF888888 : Color.WHITE,
						((ColorDrawable) list.getAdapter().getView(row, null, list).findViewById(R.id.background).getBackground()).getColor());
			if (tap)
				list.performItemClick(null, 7, 0);
			else
				chooser.onBackPressed();
			assertTrue(chooser.isFinishing());
			// Hands the chooser's result back to the settings screen as if the chooser had
			// returned.
			shadowOf(settings).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
			assertEquals(ResoureForAll.slideID[7], shadowOf(thumb.getDrawable()).getCreatedFromResId());
		}
	}
}
