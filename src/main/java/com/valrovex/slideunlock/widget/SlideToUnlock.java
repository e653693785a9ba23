/*
 * Builds a RelativeLayout that holds a centred label with a full-width SeekBar over it. The bar's
 * track is transparent and its thumb is the ResoureForAll.slideID drawable picked by the stored
 * SLIDE_TO_UNLOCK index. The layout listens to its own bar and acts only when the touch is
 * released: it fires the registered OnUnlockListener at full progress and otherwise resets
 * progress to 0.
 */
package com.valrovex.slideunlock.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrovex.slideunlock.R;
import com.valrovex.slideunlock.ResoureForAll;

/**
 * Slide-to-unlock control: a label under a track whose button is the slide chosen in settings.
 * Dragged to the end and released, it unlocks; released before the end, it springs back.
 */
public class SlideToUnlock extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
	public interface OnUnlockListener {
		void onUnlock();
	}

	private OnUnlockListener listener;

	public SlideToUnlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView label = new TextView(context);
		label.setText(R.string.slide_to_unlock);
		label.setTextColor(getResources().getColor(R.color.white));
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(CENTER_IN_PARENT);
		addView(label, labelParams);

		// The button is the slide saved by the settings screen.
		int slide = context.getSharedPreferences("MY_SHARED_PREF_SLIDE", Context.MODE_PRIVATE).getInt("SLIDE_TO_UNLOCK", 0);
		SeekBar seekbar = new SeekBar(context);
		// With max 100, progress is a percentage of the track, and a release counts as an unlock
		// only at exactly 100.
		seekbar.setMax(100);
		// The stored index defaults to 0 when nothing is saved and is used directly as the array
		// index.
		seekbar.setThumb(getResources().getDrawable(ResoureForAll.slideID[slide]));
		// With no visible progress fill, only the thumb and the label under it show.
		seekbar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		seekbar.setOnSeekBarChangeListener(this);
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(CENTER_VERTICAL);
		// Added after the label, so the bar is child 1 and is drawn above the text.
		addView(seekbar, barParams);
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Example: released at 99, the bar springs back to 0. With no listener set, a full slide
		// does nothing and the thumb stays at the end.
		if (seekBar.getProgress() == seekBar.getMax()) {
			if (listener != null)
				listener.onUnlock();
		} else {
			seekBar.setProgress(0);
		}
	}
}
