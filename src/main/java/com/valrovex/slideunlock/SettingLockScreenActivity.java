/*
 * Lets the user configure the lock screen and preview it live over the chosen background: the
 * unlock sound, whether a clock is shown, the clock's text color, an optional tinted backdrop
 * behind the clock with its color and opacity, and the slide-to-unlock style. onCreate builds the
 * views, reads three SharedPreferences files into fields, and paints the preview from them. Each
 * click or seek-bar change rewrites a field and re-runs the matching set* method, which redraws
 * the preview and toggle states from the fields. Nothing is written until Save, which stores all
 * fields, sets the result from the launching intent's "Type", and finishes; the slide style is
 * picked in SlideSelectScreenActivity and comes back through onActivityResult.
 */
package com.valrovex.slideunlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingLockScreenActivity extends Activity implements View.OnClickListener{
	/**
	 * Positions below this count are bundled themes read from assets; higher positions are image
	 * files on disk (see getImageBackground).
	 */
	private static final int THEME_NO = 5;
	private ToggleButton blackCheck, dgrayCheck, grayCheck
						, whiteCheck, greenCheck, yellowCheck, redCheck, blueCheck;
	private ToggleButton blackTpnCheck, dgrayTpnCheck, grayTpnCheck
						, whiteTpnCheck, greenTpnCheck, yellowTpnCheck, redTpnCheck, blueTpnCheck;
	private CheckBox soundCheck, clockCheck, tpnCheck;
	private FrameLayout clockField;
	private LinearLayout clockSetting, tpnLayout, tpnSettingField, slideLayout;
	private RelativeLayout backgroundPreview, tpnField, settingsField;
	private Button previewBtn, saveBtn, cancelBtn;
    /**
     * Backdrop opacity as a percentage from 0 to 100, shared by the seek bar, setTpnAlpha and the
     * saved preference.
     */
    private int  tpnPercent = 0;
	private DigitalClock digitalclock;
	private TextView date, battery;
	private SeekBar tpnSeek;
	private ImageView thumbPreview;
	private String path;
	private boolean sound, clock, tpn, preview = false;
	/**
	 * clkColor and tpnColor use the same codes: 1 black, 2 dark gray, 3 gray, 4 white, 5 red, 6
	 * yellow, 7 green, 8 blue; any other value leaves every toggle unchecked and the color
	 * unchanged.
	 */
	private int type, slide, clkColor, tpnColor, position;
	private SharedPreferences sharedPreferences_sound;
	private SharedPreferences sharedPreferences_clock;
	private SharedPreferences sharedPreferences_slide;
	private final int REQUEST_SLIDE = 196;
	AdView adView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// Back or Cancel therefore reports RESULT_CANCELED; only Save replaces this result, in
		// ResultOnBack.
		setResult(RESULT_CANCELED);
		
		// InitView must run first, because LoadPreferences writes into the checkboxes and preview
		// views that it looks up.
		InitView();
		LoadPreferences();
		//Load Google AdMob
        AdRequest.Builder builderAd = new AdRequest.Builder();
        AdRequest request = builderAd.build();
        adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(request);
        // The banner stays hidden until an ad actually loads, so a failed load takes no space.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
        	@Override
        	public void onAdLoaded(){
        		adView.setVisibility(View.VISIBLE);
        	}
        });
		
        previewBtn.setOnClickListener(this);
		
        soundCheck.setOnClickListener(this);
		clockCheck.setOnClickListener(this);
		slideLayout.setOnClickListener(this);
		//Clock Color Setting
		blackCheck.setOnClickListener(this);
		dgrayCheck.setOnClickListener(this);
		grayCheck.setOnClickListener(this);
		whiteCheck.setOnClickListener(this);
		redCheck.setOnClickListener(this);
		yellowCheck.setOnClickListener(this);
		greenCheck.setOnClickListener(this);
		blueCheck.setOnClickListener(this);
		//Transparent Color Setting
		tpnCheck.setOnClickListener(this);
		blackTpnCheck.setOnClickListener(this);
		dgrayTpnCheck.setOnClickListener(this);
		grayTpnCheck.setOnClickListener(this);
		whiteTpnCheck.setOnClickListener(this);
		redTpnCheck.setOnClickListener(this);
		yellowTpnCheck.setOnClickListener(this);
		greenTpnCheck.setOnClickListener(this);
		blueTpnCheck.setOnClickListener(this);
		
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		//Get These Value from Intent
		path = getIntent().getStringExtra("Path");
		// path must be set before getImageBackground runs just below, since that method opens it.
		type = getIntent().getIntExtra("Type", 1);
		
		backgroundPreview.setBackgroundDrawable(new BitmapDrawable(getResources(), getImageBackground()));
		
		//Initialize Seekbar of Opacity Value
		tpnSeek.setMax(100);
		tpnSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The percentage is copied into the field before setTpn redraws, so setTpnAlpha
				// reads the new value; progress 30 gives alpha 0.3.
				tpnPercent = progress;
				setTpn();
			}
		});
	}

    //Bundled themes are loaded from assets, other backgrounds from a file path
	public Bitmap getImageBackground(){
		Bitmap bmp = null;
		// Position is also kept in a field so ResultOnBack can send it back unchanged.
		position = getIntent().getIntExtra("Position", 0);
		// With THEME_NO of 5, positions 0 to 4 treat path as an asset name and position 5 or
		// higher treats it as a file path.
		if (position < THEME_NO) {
			try {
				AssetManager assets = getAssets();
				InputStream ims = assets.open(path);
				bmp = BitmapFactory.decodeStream(ims);
				ims.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			bmp = BitmapFactory.decodeFile(path);
		}
		return bmp;
	}

	private void  InitView(){
		soundCheck 	= (CheckBox) findViewById(R.id.chk_sound);
		clockCheck 	= (CheckBox) findViewById(R.id.chk_clock);
		clockSetting= (LinearLayout) findViewById(R.id.clock_setting_field);
		slideLayout = (LinearLayout) findViewById(R.id.slide_layout);
		//Clock Color Setting Group
		blackCheck 	 = (ToggleButton) findViewById(R.id.toggle_black);
		dgrayCheck 	 = (ToggleButton) findViewById(R.id.toggle_dark_gray);
		grayCheck 	 = (ToggleButton) findViewById(R.id.toggle_gray);
		whiteCheck 	 = (ToggleButton) findViewById(R.id.toggle_white);
		redCheck 	 = (ToggleButton) findViewById(R.id.toggle_red);
		yellowCheck  = (ToggleButton) findViewById(R.id.toggle_yellow);
		greenCheck 	 = (ToggleButton) findViewById(R.id.toggle_green);
		blueCheck 	 = (ToggleButton) findViewById(R.id.toggle_blue);
		//Transparent and Color Setting Group
		tpnLayout 	= (LinearLayout) findViewById(R.id.settings_tpn_layout);
		tpnCheck 	= (CheckBox) findViewById(R.id.chk_tpn);
		tpnSettingField = (LinearLayout) findViewById(R.id.tpn_setting_field);
		//Preview Field Group
		clockField = (FrameLayout) findViewById(R.id.clock_field);
		tpnField = (RelativeLayout) findViewById(R.id.clock_tpn);
		digitalclock = (DigitalClock) findViewById(R.id.digitalClock);
		date = (TextView) findViewById(R.id.date);
		battery = (TextView) findViewById(R.id.battery);
		tpnSeek = (SeekBar)findViewById(R.id.seek_tpn);
		//Transparent Color Setting Group
		blackTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_black);
		dgrayTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_dark_gray);
		grayTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_gray);
		whiteTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_white);
		greenTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_green);
		yellowTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_yellow);
		redTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_red);
		blueTpnCheck 	= (ToggleButton) findViewById(R.id.toggle_tpn_blue);
		//Preview Group
		thumbPreview = (ImageView) findViewById(R.id.slider_seekbar);
		backgroundPreview = (RelativeLayout)findViewById(R.id.background);
		previewBtn = (Button)findViewById(R.id.preview_btn);
		settingsField = (RelativeLayout)findViewById(R.id.settings_field);
		
		saveBtn = (Button) findViewById(R.id.btn_save);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
	}
	
	//Load all preferences from memory
	private void LoadPreferences(){
		sharedPreferences_sound = getSharedPreferences("MY_SHARED_PREF_SOUND", 
		      MODE_PRIVATE);
		sound = sharedPreferences_sound.getBoolean("isSOUND", true);
		soundCheck.setChecked(sound);
		sharedPreferences_clock = getSharedPreferences("MY_SHARED_PREF_CLOCK", 
				MODE_PRIVATE);
		clock =  sharedPreferences_clock.getBoolean("isCLOCK", true);
		clkColor = sharedPreferences_clock.getInt("CLOCK_COLOR", 1);
		tpn = sharedPreferences_clock.getBoolean("isTRANSPARENT", false);
		tpnColor = sharedPreferences_clock.getInt("TRANSPARENT_COLOR", 4);
		// Defaults for a first run: clock shown in black (1), backdrop off, white (4), at 50
		// percent.
		tpnPercent = sharedPreferences_clock.getInt("TRANSPARENT_COLOR_PERCENT", 50);
		
		clockCheck.setChecked(clock);
		// setClock also applies the color and backdrop state through EnableClock, so every field
		// the preview uses has to be loaded before this call.
		setClock();
		sharedPreferences_slide = getSharedPreferences("MY_SHARED_PREF_SLIDE", MODE_PRIVATE);
		slide =  sharedPreferences_slide.getInt("SLIDE_TO_UNLOCK", 0);
		setSlide();
	}
	
	//Clock status setting
	public void setClock(){
		// Turning the clock off only hides the preview and its settings; the color and backdrop
		// fields keep their values, so turning it back on restores them.
		if (clock){
			EnableClock();
			clockSetting.setVisibility(View.VISIBLE);
			tpnLayout.setVisibility(View.VISIBLE);
		} else {
			RemoveAllClock();
			clockSetting.setVisibility(View.INVISIBLE);
			tpnLayout.setVisibility(View.INVISIBLE);
		}
	}
	private void EnableClock(){
		// Sets the checkbox to match tpn before the backdrop is redrawn, because the checkbox is
		// otherwise set only by the user.
		tpnCheck.setChecked(tpn);
		setClockField();
	}
    private void setClockField(){
    	Typeface tf = Typeface.createFromAsset(getAssets(), "JosefinSans-Light.ttf");
    	Typeface tf2 = Typeface.createFromAsset(getAssets(), "Titillium-Thin.otf");
        Calendar calendar = Calendar.getInstance();
        // Formats the current date with the device locale, for example a full weekday name,
        // two-digit day, full month name and four-digit year.
        String formattedDate = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault()).format(calendar.getTime());

        battery.setTypeface(tf);
		digitalclock.setTypeface(tf2);
		date.setText(formattedDate);

		clockField.setVisibility(View.VISIBLE);
		setClockColor();
        setTpn();
    }
    
    private void RemoveAllClock(){
    	clockField.setVisibility(View.INVISIBLE);
    }

    //Change Color based on users's preference
    private void setClockColor(){
    	// Clearing every toggle first makes the eight behave like a radio group: clicking a
    	// checked toggle turns it off, and the switch then checks it again.
    	RemoveAllColor();
    	switch (clkColor) {
		case 1:
			setClockTextColor(R.color.black);
			blackCheck.setChecked(true);
			break;
		case 2:
			setClockTextColor(R.color.dark_gray);
			dgrayCheck.setChecked(true);
			break;
		case 3:
			setClockTextColor(R.color.gray);
			grayCheck.setChecked(true);
			break;
		case 4:
			setClockTextColor(R.color.white);
			whiteCheck.setChecked(true);
			break;
		case 5:
			setClockTextColor(R.color.red);
			redCheck.setChecked(true);
			break;
		case 6:
			setClockTextColor(R.color.yellow);
			yellowCheck.setChecked(true);
			break;
		case 7:
			setClockTextColor(R.color.green);
			greenCheck.setChecked(true);
			break;
		case 8:
			setClockTextColor(R.color.blue);
			blueCheck.setChecked(true);
			break;
		default:
			break;
		}
    }
    
    private void RemoveAllColor(){
    	blackCheck.setChecked(false);
    	dgrayCheck.setChecked(false);
    	grayCheck.setChecked(false);
    	whiteCheck.setChecked(false);
    	redCheck.setChecked(false);
    	yellowCheck.setChecked(false);
    	greenCheck.setChecked(false);
    	blueCheck.setChecked(false);
    }
    
    private void setClockTextColor(int color){
    	// The clock, the date and the battery text always share one color.
    	digitalclock.setTextColor(getResources().getColor(color));
		date.setTextColor(getResources().getColor(color));
		battery.setTextColor(getResources().getColor(color));
    }
    
    //Check for Transparent Settings
	public void  setTpn(){
		if (tpn){
			// EnableTpn puts the seek bar at the stored percentage before the alpha is applied, so
			// the bar and the preview agree.
			EnableTpn();
			tpnSettingField.setVisibility(View.VISIBLE);
		} else {
			// Turning the backdrop off sets its alpha to 0, not its visibility, so re-enabling
			// only has to restore the alpha.
			RemoveAllTpn();
			tpnSettingField.setVisibility(View.GONE);
		}
	}
	
	private void EnableTpn(){
        tpnSeek.setProgress(tpnPercent);
        setTpnField();
	}
	
	 private void setTpnField(){
		setTpnAlpha(tpnField);
	 	setTpnColor();
	 }
	 
	 @SuppressWarnings("SameParameterValue")
	 private void setTpnAlpha(RelativeLayout field){
		 // Integer percent becomes a float alpha, for example 50 gives 0.5f.
		 float opaque = tpnPercent / 100.0f;
		// Before API 11 a view has no setAlpha, so a zero-length change from opaque to opaque with
		// fillAfter keeps the alpha once the animation ends.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation alpha = new AlphaAnimation(opaque, opaque);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			field.setAnimation(alpha);
		} else {
			field.setAlpha(opaque);
		}
	 }
	 
	 public void RemoveAllTpn() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.0f);
			alpha.setDuration(300);
			alpha.setFillAfter(true);
			tpnField.setAnimation(alpha);
		} else {
			tpnField.setAlpha(0.0f);
		}
	}
	 
	 private void setTpnColor(){
		 RemoveAllTpnColor();
		 switch (tpnColor) {
		case 1:
			setTpnBackgroundColor(R.color.black);
			blackTpnCheck.setChecked(true);
			break;
		case 2:
			setTpnBackgroundColor(R.color.dark_gray);
			dgrayTpnCheck.setChecked(true);
			break;
		case 3:
			setTpnBackgroundColor(R.color.gray);
			grayTpnCheck.setChecked(true);
			break;
		case 4:
			setTpnBackgroundColor(R.color.white);
			whiteTpnCheck.setChecked(true);
			break;
		case 5:
			setTpnBackgroundColor(R.color.red);
			redTpnCheck.setChecked(true);
			break;
		case 6:
			setTpnBackgroundColor(R.color.yellow);
			yellowTpnCheck.setChecked(true);
			break;
		case 7:
			setTpnBackgroundColor(R.color.green);
			greenTpnCheck.setChecked(true);
			break;
		case 8:
			setTpnBackgroundColor(R.color.blue);
			blueTpnCheck.setChecked(true);
			break;
		default:
			break;
		}
	 }
	 
	 private void RemoveAllTpnColor(){
		blackTpnCheck.setChecked(false);
	 	dgrayTpnCheck.setChecked(false);
	 	grayTpnCheck.setChecked(false);
	 	whiteTpnCheck.setChecked(false);
	 	redTpnCheck.setChecked(false);
	 	yellowTpnCheck.setChecked(false);
	 	greenTpnCheck.setChecked(false);
	 	blueTpnCheck.setChecked(false);
	 }
	 
	 public void setTpnBackgroundColor(int color){
		 tpnField.setBackgroundColor(getResources().getColor(color));
	 }
	 
	 @Override
	public void onClick(View view) {
		// Each color toggle stores its code and redraws; the codes follow the table on clkColor,
		// not the order of these cases.
		switch (view.getId()) {
		case R.id.toggle_black:
			clkColor = 1;
			setClockColor();
			break;
		case R.id.toggle_dark_gray:
			clkColor = 2;
			setClockColor();
			break;
		case R.id.toggle_gray:
			clkColor = 3;
			setClockColor();
			break;
		case R.id.toggle_white:
			clkColor = 4;
			setClockColor();
			break;
		case R.id.toggle_green:
			clkColor = 7;
			setClockColor();
			break;
		case R.id.toggle_yellow:
			clkColor = 6;
			setClockColor();
			break;
		case R.id.toggle_red:
			clkColor = 5;
			setClockColor();
			break;
		case R.id.toggle_blue:
			clkColor = 8;
			setClockColor();
			break;
		case R.id.chk_tpn:
			// Reads the checkbox after the click has already toggled it, so tpn takes the new
			// state.
			tpn = tpnCheck.isChecked();
			setTpn();
			break;
		case R.id.toggle_tpn_black:
			tpnColor = 1;
			setTpnColor();
			break;
		case R.id.toggle_tpn_dark_gray:
			tpnColor = 2;
			setTpnColor();
			break;
		case R.id.toggle_tpn_gray:
			tpnColor = 3;
			setTpnColor();
			break;
		case R.id.toggle_tpn_white:
			tpnColor = 4;
			setTpnColor();
			break;
		case R.id.toggle_tpn_green:
			tpnColor = 7;
			setTpnColor();
			break;
		case R.id.toggle_tpn_yellow:
			tpnColor = 6;
			setTpnColor();
			break;
		case R.id.toggle_tpn_red:
			tpnColor = 5;
			setTpnColor();
			break;
		case R.id.toggle_tpn_blue:
			tpnColor = 8;
			setTpnColor();
			break;
		case R.id.chk_sound:
			// Sound has no preview; the flag is only stored on Save.
			sound = soundCheck.isChecked();
			break;
		case R.id.chk_clock:
			clock = clockCheck.isChecked();
			setClock();
			break;
		case R.id.slide_layout:
			Intent intent = new Intent(this, SlideSelectScreenActivity.class);
			// Passes the current slide so the picker can highlight it.
			intent.putExtra("Slide", slide);
			startActivityForResult(intent, REQUEST_SLIDE);
			break;
		case R.id.btn_save:
			// The three saves go to three separate preference files; apply() writes them in the
			// background, so finish() does not wait.
			saveSlidePreferences();
			saveSoundPreferences();
			saveClockPreferences();
			ResultOnBack();
			// falls through: close the screen after saving
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.preview_btn:
			if (preview){
				settingsField.setVisibility(View.VISIBLE);
				preview = false;
			} else {
				settingsField.setVisibility(View.INVISIBLE);
				preview = true;
			}
			break;
		default:
			break;
		}
	}
	//Data Sending
	private void ResultOnBack(){
		// Type 1 returns RESULT_OK with no extras; types 2 and 3 also return the background path
		// and position read at start; any other type leaves the RESULT_CANCELED set in onCreate
		// even after saving.
		switch (type) {
			case 1:
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                break;
			case 2:
			case 3:
				Intent i = new Intent();
				i.putExtra("Path", path);
				i.putExtra("Position", position);
				setResult(RESULT_OK, i);
				break;
			default:
				break;
		}
	}
	
	//Called  when the SlideSelectScreenActivity return data
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SLIDE) {
			if (resultCode == RESULT_OK) {
				// Index 0 is used if the picker returned no "Slide" extra.
				slide = data.getIntExtra("Slide", 0);
			}
			// Runs on cancel as well, which redraws the slide that was already selected.
			setSlide();
		}
	}
	
	private void  setSlide(){
		// slide is used directly as an index into the shared slide image table.
		thumbPreview.setImageResource(ResoureForAll.slideID[slide]);
	}
	
	//Saving all the preferences to memory
	private void saveSlidePreferences(){
		SharedPreferences.Editor editor = sharedPreferences_slide.edit();
		editor.putInt("SLIDE_TO_UNLOCK", slide);
		editor.apply();
	}
	private void saveSoundPreferences(){
		SharedPreferences.Editor editor = sharedPreferences_sound.edit();
		editor.putBoolean("isSOUND", sound);
		editor.apply();
	}
	private void saveClockPreferences(){
		SharedPreferences.Editor editor = sharedPreferences_clock.edit();
		editor.putBoolean("isCLOCK", clock);
		// When the clock is off only the on/off flag is written, so the stored color and backdrop
		// settings stay as they were for the next time it is turned on.
		if (clock) {
			editor.putInt("CLOCK_COLOR", clkColor);
			editor.putBoolean("isTRANSPARENT", tpn);
			editor.putInt("TRANSPARENT_COLOR", tpnColor);
			editor.putInt("TRANSPARENT_COLOR_PERCENT", tpnPercent);
		}
		editor.apply();
	}

	//Catching back button action
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While preview mode hides the settings, Back brings them back instead of leaving the
		// screen; the key is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && preview) {
			settingsField.setVisibility(View.VISIBLE);
			preview = false;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The banner is released before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
}
