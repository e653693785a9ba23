package com.valrovex.slideunlock;

import android.app.Activity;
import android.os.Bundle;

/**
 * About the app and how to support it, opened from the about dialog's "support us" link.
 */
public class AboutUsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
