/*
 * Robolectric tests of the lock screen seen from outside: the service that reacts to screen-off,
 * the boot receiver, and LockScreenActivity with its wallpaper, clock, battery, slide control,
 * buttons, call handling, preview mode and status icons. Each test first seeds the preference
 * files and cached pictures, because the activity reads them during setup. It then feeds system
 * events through broadcasts or the shadow telephony listener and checks views by id. Helpers build
 * fake signal strengths, read which resource an icon came from, and replay touch sequences on the
 * slide widget.
 */
package com.valrovex.slideunlock;

import static com.valrovex.slideunlock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrovex.slideunlock.widget.SlideToUnlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * setup runs create, start, post-create, resume and visible, so views are laid out before a
	 * test touches them.
	 */
	private static ActivityController<LockScreenActivity> lock(Intent intent) {
		return Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
	}

	private static int imageOf(Activity activity, int id) {
		// Compares resource ids rather than pixels, using the resource the shadow recorded for the
		// icon's drawable.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static PhoneStateListener phone() {
		// Returns the listener last registered with the shadow TelephonyManager, so tests call its
		// callbacks directly instead of changing radio state.
		return shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getListener();
	}

	private static SignalStrength gsm(final int asu) {
		// Each fake overrides only the getters for its branch, and isGsm selects which branch the
		// icon code should take.
		return new SignalStrength() {
			@Override public boolean isGsm() { return true; }
			@Override public int getGsmSignalStrength() { return asu; }
		};
	}

	private static SignalStrength cdma(final int dbm, final int ecio) {
		return new SignalStrength() {
			@Override public boolean isGsm() { return false; }
			@Override public int getCdmaDbm() { return dbm; }
			@Override public int getCdmaEcio() { return ecio; }
		};
	}

	/** Drags the widget's button from its start to x, then lets go. */
	private static void slide(SlideToUnlock widget, float x) {
		long t = SystemClock.uptimeMillis();
		float y = widget.getHeight() / 2f;
		// The down event at the track's start, the move to x and the up event make the SeekBar set
		// progress from x and then call onStopTrackingTouch.
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Hands the boot broadcast to each receiver that the manifest declares for it, as the system does. */
	private static void boot() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Instantiates each resolved receiver by class name with its no-argument constructor, so
		// the manifest entry is tested and not just the class.
		for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(boot, 0))
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), boot);
	}

	@Test
	public void serviceOpensLockScreenWhenScreenGoesOff() {
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
		// The test expects the keyguard to be disabled while the service exists and enabled again
		// after destroy.
		assertFalse(new ShadowKeyguardLock().isEnabled());
		Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
		assertTrue(shadowOf(app()).hasReceiverForIntent(off));
		app().sendBroadcast(off);
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
		// as a service's receiver.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		service.destroy();
		// Destroy must unregister the screen-off receiver so that it does not outlive the service.
		assertFalse(shadowOf(app()).hasReceiverForIntent(off));
		assertTrue(new ShadowKeyguardLock().isEnabled());
	}

	@Test
	public void bootStartsServiceOnlyWhenLockIsOn() throws Exception {
		prefs("MY_SHARED_PREF_LOCK").edit().putBoolean("isLock", false).commit();
		boot();
		// getNextStartedService consumes entries, so this null shows that the boot with isLock
		// false started nothing.
		assertNull(shadowOf(app()).getNextStartedService());
		prefs("MY_SHARED_PREF_LOCK").edit().putBoolean("isLock", true).commit();
		boot();
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void showsWallpaperClockBatteryAndChosenSlide() throws Exception {
		// The width of 48 checked below proves the background came from this cached file.
		writePicture(cache("wallpaper/wallpaper.png"), Color.BLUE, 48, 80);
		// Clock and overlay colours are stored as indexes. The test expects 5 to give red, 8 to
		// give blue, and a percent of 40 to become alpha 0.4.
		prefs("MY_SHARED_PREF_CLOCK").edit().putInt("CLOCK_COLOR", 5).putBoolean("isTRANSPARENT", true)
				.putInt("TRANSPARENT_COLOR", 8).putInt("TRANSPARENT_COLOR_PERCENT", 40).commit();
		prefs("MY_SHARED_PREF_SLIDE").edit().putInt("SLIDE_TO_UNLOCK", 4).commit();
		Activity activity = lock(new Intent()).get();

		assertEquals(48, ((BitmapDrawable) activity.findViewById(R.id.wallpaper).getBackground()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.clock_field).getVisibility());
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.digitalClock)).getCurrentTextColor());
		View tpn = activity.findViewById(R.id.clock_tpn);
		assertEquals(0.4f, tpn.getAlpha(), 0.001);
		assertEquals(Color.BLUE, ((ColorDrawable) tpn.getBackground()).getColor());

		// idle runs the main looper, so the receiver registered for BATTERY_CHANGED updates the
		// label before the check.
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
		idle();
		assertEquals("77%", ((TextView) activity.findViewById(R.id.battery)).getText().toString());

		SlideToUnlock widget = activity.findViewById(R.id.slidetounlock);
		// Child 1 is the SeekBar because SlideToUnlock adds the label first.
		SeekBar bar = (SeekBar) widget.getChildAt(1);
		assertEquals(ResoureForAll.slideID[4], shadowOf(bar.getThumb()).getCreatedFromResId());
	}

	@Test
	public void slidingToTheEndUnlocksWithSoundAndShortSlideSpringsBack() {
		// Every data source reports a 200 ms duration with no preparation delay, so the shadow
		// player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		final ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
		// Captures the shadow of whatever MediaPlayer the activity creates, so its state can be
		// checked after unlocking.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				sound[0] = shadow;
			}
		});
		ActivityController<LockScreenActivity> controller = lock(new Intent());
		Activity activity = controller.get();
		SlideToUnlock widget = activity.findViewById(R.id.slidetounlock);
		// The width must be non-zero, or every slide coordinate below would be 0.
		assertTrue(widget.getWidth() > 0);

		// Half the width leaves progress under 100, so the release resets it to 0 and nothing
		// unlocks.
		slide(widget, widget.getWidth() / 2f);
		assertEquals(0, ((SeekBar) widget.getChildAt(1)).getProgress());
		assertFalse(activity.isFinishing());
		// Back and Home are expected to be swallowed while the screen is locked.
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertFalse(activity.isFinishing());

		// width - 1 reaches the maximum, so the release fires onUnlock. The test expects the
		// activity to finish and the unlock sound to start.
		slide(widget, widget.getWidth() - 1);
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
		// Destroying first and then firing completion checks that the player still ends up
		// released, in state END, after the activity is gone.
		controller.destroy();
		sound[0].invokeCompletionListener();
		assertEquals(ShadowMediaPlayer.State.END, sound[0].getState());
	}

	@Test
	public void settingsCameraCallLockOffAndKillCloseIt() {
		// A fake camera app makes the image-capture intent resolve to camera.app.Main. The lock
		// screen stays open while the camera runs.
		installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera.app");
		Activity activity = lock(new Intent()).get();
		activity.findViewById(R.id.camera_btn).performClick();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(new ComponentName("camera.app", "camera.app.Main"), started.getComponent());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.setting_btn).performClick();
		assertEquals(SelectLockScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A ringing or answered call must close the lock screen. Each pass builds a fresh activity
		// because the previous one is already finishing.
		for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
			activity = lock(new Intent()).get();
			phone().onCallStateChanged(state, "");
			assertTrue(activity.isFinishing());
		}
		phone().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		// This activity is destroyed before the ringing state is set, and the test expects it not
		// to react.
		ActivityController<LockScreenActivity> idle = lock(new Intent()).destroy();
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(idle.get().isFinishing());

		// The extra kill 1 makes the activity finish during setup. isLock false makes it finish as
		// well, and also stop LockScreenService.
		assertTrue(lock(new Intent().putExtra("kill", 1)).get().isFinishing());
		prefs("MY_SHARED_PREF_LOCK").edit().putBoolean("isLock", false).commit();
		assertTrue(lock(new Intent()).get().isFinishing());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void previewShowsExampleWithoutActionsAndClosesOnPause() {
		// With no stored clock preferences, the overlay alpha is expected to be 0.
		assertEquals(0f, lock(new Intent()).get().findViewById(R.id.clock_tpn).getAlpha(), 0); // transparency off
		prefs("MY_SHARED_PREF_CLOCK").edit().putBoolean("isCLOCK", false).commit();
		// Simple true is the preview mode that the picker opens. performClick returning false
		// means the buttons have no click listeners, and pause finishes the preview.
		ActivityController<LockScreenActivity> controller = lock(new Intent().putExtra("Simple", true));
		Activity activity = controller.get();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.clock_field).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.example_text).getVisibility());
		assertFalse(activity.findViewById(R.id.setting_btn).performClick());
		assertFalse(activity.findViewById(R.id.camera_btn).performClick());
		assertFalse(activity.isFinishing());
		controller.pause();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signalWifiAndDataIconsFollowEachLevelAndType() {
		Activity activity = lock(new Intent()).get();
		ServiceState state = new ServiceState();
		// Before any service state is reported, even a strong GSM reading shows the zero-bar icon.
		phone().onSignalStrengthsChanged(gsm(20));
		assertEquals(R.mipmap.ic_mobile0, imageOf(activity, R.id.icon_telephony));
		state.setState(ServiceState.STATE_IN_SERVICE);
		phone().onServiceStateChanged(state);
		// Pairs of asu and expected bars. 99 is the GSM value for unknown and, like 2, gives zero
		// bars.
		int[][] gsmLevels = {{2, 0}, {99, 0}, {3, 1}, {5, 2}, {8, 3}, {12, 4}};
		int[] mobile = {R.mipmap.ic_mobile0, R.mipmap.ic_mobile1, R.mipmap.ic_mobile2, R.mipmap.ic_mobile3, R.mipmap.ic_mobile4};
		for (int[] level : gsmLevels) {
			phone().onSignalStrengthsChanged(gsm(level[0]));
			assertEquals("asu " + level[0], mobile[level[1]], imageOf(activity, R.id.icon_telephony));
		}
		// CDMA takes the lower of the dBm and Ec/Io levels
		int[][] cdmaLevels = {{-75, -90, 4}, {-85, -90, 3}, {-75, -130, 2}, {-100, -90, 1}, {-101, -90, 0}, {-75, -151, 0}};
		// Example: -75 dBm with -130 Ec/Io gives 2 bars from the Ec/Io side, and -75 with -151
		// gives 0.
		for (int[] level : cdmaLevels) {
			phone().onSignalStrengthsChanged(cdma(level[0], level[1]));
			assertEquals(level[0] + "/" + level[1], mobile[level[2]], imageOf(activity, R.id.icon_telephony));
		}
		// Power off drops the icon back to zero bars whatever the last strength was.
		state.setState(ServiceState.STATE_POWER_OFF);
		phone().onServiceStateChanged(state);
		assertEquals(R.mipmap.ic_mobile0, imageOf(activity, R.id.icon_telephony));

		// HSPA, EDGE and LTE map to the 3G, 2G and 4G icons, and NR is expected to show ic_un.
		int[][] types = {{TelephonyManager.NETWORK_TYPE_HSPA, R.mipmap.ic_3g}, {TelephonyManager.NETWORK_TYPE_EDGE, R.mipmap.ic_2g},
				{TelephonyManager.NETWORK_TYPE_LTE, R.mipmap.ic_4g}, {TelephonyManager.NETWORK_TYPE_NR, R.mipmap.ic_un}};
		for (int[] type : types) {
			phone().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, type[0]);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_data_net).getVisibility());
			assertEquals(type[1], imageOf(activity, R.id.icon_data_net));
		}
		// A disconnected state hides the data icon whatever the network type.
		phone().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(View.GONE, activity.findViewById(R.id.icon_data_net).getVisibility());

		int[] wifi = {R.mipmap.ic_wifi1, R.mipmap.ic_wifi2, R.mipmap.ic_wifi3, R.mipmap.ic_wifi4};
		// A connected state broadcast comes first so that the wifi icon is showing before the RSSI
		// updates.
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		// RSSI values -100, -80, -60 and -40 each pick the icon that calculateSignalLevel gives
		// with 4 levels, matching how the expected icon is computed.
		for (int rssi = -100; rssi <= -40; rssi += 20) {
			app().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi));
			idle();
			assertEquals(wifi[WifiManager.calculateSignalLevel(rssi, 4)], imageOf(activity, R.id.icon_wifi));
		}
		// A state broadcast with no network info extra is expected to hide the wifi icon.
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.icon_wifi).getVisibility());
	}
}
