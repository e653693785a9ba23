package com.valrovex.slideunlock.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.valrovex.slideunlock.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "image-path" to a frame of "aspectX":"aspectY" that the user moves over it.
 * Save writes the cut, scaled to "outputX" x "outputY" when "scale" is set, back to the same path
 * and returns RESULT_OK. Cancel, Back or a picture that cannot be read return RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
	private String path;
	private CropImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		path = getIntent().getStringExtra("image-path");
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			finish();
			return;
		}
		setContentView(R.layout.crop_image);
		imageView = (CropImageView) findViewById(R.id.image);
		imageView.setImage(bitmap, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			Intent intent = getIntent();
			Bitmap cropped = imageView.getCroppedImage();
			if (intent.getBooleanExtra("scale", false)) {
				cropped = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", cropped.getWidth()),
						intent.getIntExtra("outputY", cropped.getHeight()), true);
			}
			try {
				FileOutputStream outStream = new FileOutputStream(path);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.close();
				setResult(RESULT_OK, new Intent().putExtra("image-path", path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
