/*
 * Stand-in for Google Mobile Ads' banner view: no registry here serves the ad service.
 * It can be placed in a layout and takes a request, but never loads an ad, so its
 * listener is never told of one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void destroy() {
	}
}
