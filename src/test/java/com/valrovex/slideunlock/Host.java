package com.valrovex.slideunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the tests share: the app, its preference files and the main looper. */
final class Host {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}

	static File cache(String path) {
		return new File(app().getCacheDir(), "UMRPhotoSlideResource/" + path);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that an activity started, with or without asking for a result. */
	static Intent next(Activity activity) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	/** Runs the main looper until the activity starts another, as it does once a worker thread posts back. */
	static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			Intent started = next(activity);
			if (started != null)
				return started;
			Thread.sleep(10);
		}
		throw new AssertionError("no activity started");
	}

	/** Installs an app whose activity pkg.Main handles the intent. */
	static void installAppFor(Intent intent, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	static void writePicture(File file, int color, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
