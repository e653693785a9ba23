/*
 * Robolectric tests of the theme picker, which is the launcher activity. They cover first start,
 * the lock switch, choosing, adding and deleting themes, the about, share and store links, back
 * handling and the rate prompt. Tests start the picker through the launcher intent and drain the
 * main looper until the preview it opens after background work appears. They then follow each
 * activity it starts: read the request off the shadow, build the target from that intent, act on
 * it and hand its result back. State is checked through MY_SHARED_PREF_LOCK, the cached wallpaper
 * file and the grid adapter's tiles.
 */
package com.valrovex.slideunlock;

import static com.valrovex.slideunlock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrovex.slideunlock.simplecropimage.CropImage;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectLockScreenActivityTest {
	/** Starts the activity that the manifest names as launcher, as a home screen would. */
	private static ActivityController<SelectLockScreenActivity> launch() {
		// setPackage limits resolution to this app, so the assertion checks the manifest's
		// launcher entry.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		assertEquals(SelectLockScreenActivity.class.getName(), app().getPackageManager().resolveActivity(main, 0).activityInfo.name);
		return Robolectric.buildActivity(SelectLockScreenActivity.class, main).setup();
	}

	/** The launcher once its first-start work (wallpaper and preview) is done. */
	private static SelectLockScreenActivity started() throws InterruptedException {
		SelectLockScreenActivity activity = launch().get();
		// awaitStartedActivity consumes the preview start, so later next calls see only newer
		// starts.
		assertPreview(awaitStartedActivity(activity));
		return activity;
	}

	private static GridView grid(Activity activity) {
		return activity.findViewById(R.id.list_screen);
	}

	private static View tile(Activity activity, int position) {
		GridView grid = grid(activity);
		// A tile built by getView with no view to reuse reflects the adapter's state at the time
		// of the call.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Hands a screen's result back to the picker for the request it made. */
	private static void handBack(Activity picker, Intent request, Activity screen) {
		// receiveResult delivers the result to onActivityResult with the request code the picker
		// used for that intent.
		shadowOf(picker).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the settings screen that the picker asked for, saves there and hands the result back. */
	private static Intent openSettingsAndSave(Activity picker) {
		Intent request = next(picker);
		assertEquals(SettingLockScreenActivity.class.getName(), request.getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(SettingLockScreenActivity.class, request).setup().get();
		// Saving sets the result that the picker reacts to, as the tests show, by rebuilding the
		// wallpaper and opening the preview.
		settings.findViewById(R.id.btn_save).performClick();
		handBack(picker, request, settings);
		return request;
	}

	private static int selected() {
		// -1 means no selection has been stored.
		return prefs("MY_SHARED_PREF_LOCK").getInt("SELECT", -1);
	}

	private static int wallpaperColor() {
		// Reads one pixel of the generated wallpaper, and themes are told apart by the colour
		// found there.
		return BitmapFactory.decodeFile(cache("wallpaper/wallpaper.png").getPath()).getPixel(1, 1);
	}

	private static void assertPreview(Intent started) {
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("Simple", false));
	}

	@Test
	public void launcherStartsThemePicker() throws Exception {
		SelectLockScreenActivity activity = launch().get();
		// Five built-in themes plus the add tile at position 5.
		assertEquals(6, grid(activity).getAdapter().getCount());
		assertEquals(View.VISIBLE, tile(activity, 5).findViewById(R.id.add_icon).getVisibility());
		assertPreview(awaitStartedActivity(activity));
		// First start builds the wallpaper from theme 0, stores SELECT 0 and starts the lock
		// service.
		assertEquals(Color.parseColor("#283593"), wallpaperColor());
		assertEquals(0, selected());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// The picker counts its own launch through AppRater, so one start leaves a count of 1.
		assertEquals(1, prefs("apprater").getLong("launch_count", 0));
	}

	@Test
	public void lockSwitchOffFogsGridStopsServiceAndStaysOff() throws Exception {
		ActivityController<SelectLockScreenActivity> controller = launch();
		SelectLockScreenActivity activity = controller.get();
		awaitStartedActivity(activity);
		// The service is listed as running before the switch is turned off, and its stop is
		// expected only on pause, not on the click.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), LockScreenService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		ToggleButton lock = activity.findViewById(R.id.switch1);
		lock.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fog).getVisibility());
		assertFalse(tile(activity, 1).findViewById(R.id.image).isClickable());
		assertFalse(grid(activity).isEnabled());
		controller.pause();
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs("MY_SHARED_PREF_LOCK").getBoolean("isLock", true));
		// Resume reads isLock back, so the switch stays unchecked.
		controller.resume();
		assertFalse(lock.isChecked());

		// Turning the switch on again hides the fog and makes the tiles clickable.
		lock.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.fog).getVisibility());
		assertTrue(tile(activity, 1).findViewById(R.id.image).isClickable());
	}

	@Test
	public void pickingAnotherThemeRebuildsWallpaperAndSelectsIt() throws Exception {
		SelectLockScreenActivity activity = started();
		// A tile that is not selected opens settings as Type 2 with that theme's asset name, while
		// the selected one uses Type 1 and a new photo uses Type 3.
		tile(activity, 2).findViewById(R.id.image).performClick();
		Intent request = openSettingsAndSave(activity);
		assertEquals(2, request.getIntExtra("Type", 0));
		assertEquals("screen_default3.jpg", request.getStringExtra("Path"));
		assertPreview(awaitStartedActivity(activity));
		assertEquals(Color.parseColor("#AD1457"), wallpaperColor());
		assertEquals(2, selected());
		// The delete button also acts as the selected tile's check, so it is visible on the newly
		// selected tile 2 and hidden on the old one.
		assertEquals(View.VISIBLE, tile(activity, 2).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.INVISIBLE, tile(activity, 0).findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void selectedThemeOpensSettingsAsType1() throws Exception {
		SelectLockScreenActivity activity = started();
		tile(activity, 0).findViewById(R.id.image).performClick();
		assertEquals(1, openSettingsAndSave(activity).getIntExtra("Type", 0));
		// The preview is expected to be started by the time the result is handed back, with no
		// looper wait.
		assertPreview(next(activity));
	}

	@Test
	public void addingAPhotoCropsItAndSelectsTheNewTile() throws Exception {
		SelectLockScreenActivity activity = started();
		tile(activity, 5).findViewById(R.id.add_icon).performClick();
		Intent pick = next(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// The picked URI is registered to return a bundled asset's bytes.
		shadowOf(app().getContentResolver()).registerInputStream(photo, app().getAssets().open("screen_default4.jpg"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = next(activity);
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// The cropper is built from the picker's own intent, so it crops the file the picker wrote
		// using the picker's aspect and output extras.
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.save).performClick();
		handBack(activity, crop, cropper);
		assertEquals(3, openSettingsAndSave(activity).getIntExtra("Type", 0));

		assertPreview(awaitStartedActivity(activity));
		// The new photo tile takes position 5, ahead of the add tile, and becomes selected.
		assertEquals(7, grid(activity).getAdapter().getCount());
		assertEquals(5, selected());
		assertEquals(1, cache("picture").listFiles().length);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cache("display").listFiles()[0].getPath(), size);
		// The display folder holds a 150x250 copy, and picture holds one file for the new tile.
		assertEquals(150, size.outWidth);
		assertEquals(250, size.outHeight);
		int wallpaper = wallpaperColor(); // theme 4's colour, within the crop's JPEG error
		assertEquals(0x4E, Color.red(wallpaper), 8);
		assertEquals(0x34, Color.green(wallpaper), 8);
		assertEquals(0x2E, Color.blue(wallpaper), 8);
	}

	@Test
	public void cancelledPickOrCropChangesNothing() throws Exception {
		SelectLockScreenActivity activity = started();
		// Tapping the add tile's image also opens the pick, and a cancelled result must start
		// nothing.
		tile(activity, 5).findViewById(R.id.image).performClick();
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
		assertNull(next(activity));
		Intent crop = new Intent(activity, CropImage.class);
		// The crop request is started by hand with the picker's request code, so the cancelled
		// result reaches the crop branch.
		activity.startActivityForResult(crop, SelectLockScreenActivity.REQUEST_CODE_CROP_IMAGE);
		// Consumes the crop start so that the null check below sees only new starts.
		next(activity);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertNull(next(activity));
		assertEquals(6, grid(activity).getAdapter().getCount());
		assertEquals(0, selected());
	}

	@Test
	public void deletingAnOwnPhotoAsksAndShiftsTheSelection() throws Exception {
		writePicture(cache("wallpaper/wallpaper.png"), Color.RED, 48, 80);
		for (String name : new String[] {"a.png", "b.png"}) {
			writePicture(cache("display/" + name), Color.RED, 15, 25);
			writePicture(cache("picture/" + name), Color.RED, 48, 80);
		}
		// Two own photos take positions 5 and 6, with the add tile at 7. The test expects position
		// 5 to be a.png and SELECT 6 to be b.png.
		prefs("MY_SHARED_PREF_LOCK").edit().putInt("SELECT", 6).commit();
		SelectLockScreenActivity activity = launch().get();
		assertEquals(8, grid(activity).getAdapter().getCount());
		// Built-in themes and the add tile show no delete button; the selected tile shows its check
		for (int position : new int[] {0, 4, 7})
			assertEquals(View.INVISIBLE, tile(activity, position).findViewById(R.id.btn_delete).getVisibility());
		// The selected tile's button is only a check and is not clickable, while another own photo
		// gets a working delete.
		assertFalse(tile(activity, 6).findViewById(R.id.btn_delete).isClickable());
		View delete = tile(activity, 5).findViewById(R.id.btn_delete);
		assertTrue(delete.isClickable());

		// The negative button keeps the files.
		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(cache("display/a.png").exists());
		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(cache("display/a.png").exists());
		assertFalse(cache("picture/a.png").exists());
		assertEquals(7, grid(activity).getAdapter().getCount());
		// Deleting a tile before the selection shifts SELECT down by one, from 6 to 5, so the same
		// photo stays selected.
		assertEquals(5, selected());
	}

	@Test
	public void selectionPastTheListFallsBackToFirstTheme() throws Exception {
		writePicture(cache("wallpaper/wallpaper.png"), Color.RED, 48, 80);
		// With six tiles at positions 0 to 5, SELECT 6 points past the list, and launching resets
		// it to 0.
		prefs("MY_SHARED_PREF_LOCK").edit().putInt("SELECT", 6).commit();
		launch();
		assertEquals(0, selected());
	}

	@Test
	public void aboutDialogLinksToSupportPageAndMail() throws Exception {
		SelectLockScreenActivity activity = started();
		activity.findViewById(R.id.icon).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		// The "what's new" text is the link that starts AboutUsActivity.
		about.findViewById(R.id.text_what_new).performClick();
		Intent support = next(activity);
		assertEquals(AboutUsActivity.class.getName(), support.getComponent().getClassName());
		Robolectric.buildActivity(AboutUsActivity.class, support).setup();
		about.findViewById(R.id.email).performClick();
		// Mail and share go through a chooser, so the intent to check is the chooser's
		// EXTRA_INTENT.
		Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + Uri.encode(activity.getString(R.string.app_email)), mail.getDataString());
	}

	@Test
	public void shareSendsStoreLinkAndStoreFallsBackToWeb() throws Exception {
		SelectLockScreenActivity activity = started();
		activity.findViewById(R.id.icon_share).performClick();
		Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app().getPackageName()));
		activity.findViewById(R.id.icon_playstore).performClick();
		assertEquals("market://search?q=pub:Valrovex", next(activity).getDataString());

		// With checkActivities on, startActivity throws when nothing resolves. The market link
		// therefore fails, and the web link, resolved by the registered browser, is opened
		// instead.
		shadowOf(app()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Valrovex"));
		installAppFor(web, "web.browser");
		activity.findViewById(R.id.icon_playstore).performClick();
		// filterEquals compares action, data, type, class and categories and ignores extras.
		assertTrue(web.filterEquals(next(activity)));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		SelectLockScreenActivity activity = started();
		activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 s passes the two-second window, so the next back only shows the toast again
		// and the one right after it leaves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateDialogOpensStorePageOnceThresholdsAreMet() throws Exception {
		// Six launches starting four days back: the picker's own launch makes seven, so the dialog
		// appears during startup.
		prefs("apprater").edit().putLong("launch_count", 6)
				.putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).commit();
		SelectLockScreenActivity activity = started();
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=" + app().getPackageName(), next(activity).getDataString());
		// dontshowagain is now set, so this call shows no new dialog and the latest one stays the
		// same.
		AppRater.app_launched(activity);
		assertSame(rate, ShadowDialog.getLatestDialog());
	}
}
