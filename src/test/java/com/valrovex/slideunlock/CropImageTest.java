/*
 * Robolectric tests of CropImage. Each test writes a known two-colour picture to app storage,
 * starts the cropper on it with an intent asking for a 1:2 frame, and checks the file written back
 * over the same path. Colours are checked against thresholds because the saved file is lossy JPEG.
 */
package com.valrovex.slideunlock;

import static com.valrovex.slideunlock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valrovex.slideunlock.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	/** A 400x300 picture, red on its left half and blue on its right. */
	private static File picture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		int[] blue = new int[200 * 300];
		Arrays.fill(blue, Color.BLUE);
		// Fills the 200x300 block that starts at x 200, the right half, with blue. The stride of
		// 200 matches the block's width.
		bitmap.setPixels(blue, 0, 200, 200, 0, 200, 300);
		File file = new File(app().getFilesDir(), "temp_photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static Activity crop(File file, boolean scale) {
		Intent intent = new Intent(app(), CropImage.class).putExtra("image-path", file.getPath()).putExtra("scale", scale)
				.putExtra("aspectX", 1).putExtra("aspectY", 2).putExtra("outputX", 50).putExtra("outputY", 100);
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	private static boolean isBlue(int color) {
		return Color.blue(color) > 200 && Color.red(color) < 50;
	}

	@Test
	public void savesTheFrameWhereTheUserMovedItScaledToTheOutput() throws Exception {
		File file = picture();
		Activity activity = crop(file, true);
		activity.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(50, saved.getWidth());
		assertEquals(100, saved.getHeight());
		// The frame starts in the middle: its left quarter lies on the red half
		assertFalse(isBlue(saved.getPixel(5, 50)));
		// Scaled by a third, output x 45 maps to picture x 260 on the blue side, while x 5 maps to
		// x 140 on the red side.
		assertTrue(isBlue(saved.getPixel(45, 50)));

		file = picture();
		activity = crop(file, false);
		View image = activity.findViewById(R.id.image);
		long t = SystemClock.uptimeMillis();
		// Dragging from x 0 to the full view width moves the frame further than the room on the
		// right, so it is clamped at left 250, spanning x 250 to 400.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, image.getWidth(), 50, 0));
		activity.findViewById(R.id.save).performClick();
		saved = BitmapFactory.decodeFile(file.getPath());
		// Without scale, the file keeps the frame's own 150x300 size.
		assertEquals(150, saved.getWidth());
		assertEquals(300, saved.getHeight());
		// Dragged past the right edge, the frame stops there, all on the blue half
		assertTrue(isBlue(saved.getPixel(2, 150)));
	}

	@Test
	public void cancelAndUnreadablePictureReturnCanceled() throws Exception {
		File file = picture();
		long length = file.length();
		Activity activity = crop(file, true);
		activity.findViewById(R.id.discard).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// An unchanged length shows that cancel did not rewrite the file.
		assertEquals(length, file.length());

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a picture".getBytes());
		}
		// Robolectric otherwise decodes any bytes into a bitmap. Turned off, decodeFile returns
		// null, so onCreate finishes at once with the canceled result it already set.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
		activity = crop(file, true);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
