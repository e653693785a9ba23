package com.valrovex.slideunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectLockScreenActivityTest {
	@Test
	public void launcherStartsThemePicker() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup();
		Activity activity = controller.get();
		GridView grid = activity.findViewById(R.id.list_screen);
		assertEquals(6, grid.getAdapter().getCount());
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("next " + next);
		assertTrue(new File(app.getCacheDir(), "UMRPhotoSlideResource/wallpaper/wallpaper.png").exists());
	}
}
