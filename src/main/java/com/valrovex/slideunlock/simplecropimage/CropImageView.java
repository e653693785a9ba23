package com.valrovex.slideunlock.simplecropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted to the view with the crop frame over it. Dragging moves the frame,
 * which always stays inside the picture. The frame is kept in the picture's own pixels.
 */
public class CropImageView extends View {
	private Bitmap bitmap;
	private Rect crop;
	private float lastX, lastY;
	private final Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	/** Starts with the largest frame of aspectX:aspectY that fits, in the middle of the picture. */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		this.bitmap = bitmap;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if ((long) w * aspectY > (long) h * aspectX) {
			w = (int) ((long) h * aspectX / aspectY);
		} else {
			h = (int) ((long) w * aspectY / aspectX);
		}
		int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
		crop = new Rect(left, top, left + w, top + h);
		invalidate();
	}

	public Bitmap getCroppedImage() {
		return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
	}

	private float scale() {
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		float scale = scale();
		canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setStrokeWidth(3 / scale);
		canvas.drawRect(crop, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int left = crop.left + Math.round((event.getX() - lastX) / scale());
			int top = crop.top + Math.round((event.getY() - lastY) / scale());
			crop.offsetTo(Math.max(0, Math.min(left, bitmap.getWidth() - crop.width())),
					Math.max(0, Math.min(top, bitmap.getHeight() - crop.height())));
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
