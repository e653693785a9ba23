/*
 * Shows a full-screen lock over the system keyguard and closes it when the user slides to unlock,
 * when a call rings or connects, or, in preview mode, when it is paused. onCreate reads three
 * preference files, builds the clock, wallpaper, ad and buttons, and starts LockScreenService if
 * it is not already running; that service reopens this activity on each screen-off. While the
 * activity is up, phone-state callbacks and Wi-Fi and battery broadcasts store their latest values
 * in fields, and the update methods turn those fields into status icons and text. onResume
 * disables the system keyguard and onPause re-enables it. onDestroy unregisters the listeners and
 * frees the sound, the ad and the wallpaper bitmap.
 */
package com.valrovex.slideunlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrovex.slideunlock.widget.SlideToUnlock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
* 스크린 락 액티비티
* 이 액티비티에서 화면을 표시하고, 사용자 이벤트를 받아들인다.
*/
public class LockScreenActivity extends Activity implements SlideToUnlock.OnUnlockListener {
	/**
	 * 버튼 객체 선언
	 */
	private SlideToUnlock slideToUnlock;
	/**
	 * These buttons get click listeners only outside preview mode.
	 */
	private ImageButton settingBtn, cameraBtn;
	
	/**
	 * 컨텐츠 객체 선언
	 */
	private Bitmap wallpaperBitmap;
	/**
	 * Kept as a field so that onDestroy can recycle it.
	 */
	private BitmapDrawable wallpaperDrawable;
	
	/**
	 * Layout 객체 선언
	 */
	private TextView exampleText;
	private FrameLayout clockField;
	/**
	 * Panel behind the clock whose alpha and colour come from the transparency preferences.
	 */
	private RelativeLayout tpnField;
	private RelativeLayout wallpaper;
	
	/**
	 * Clock 객체 선언
	 */
	private DigitalClock digitalclock;
	private TextView date, battery;
	
	/**
	 * 예제 설정을 알려주는 플래그이다.
	 */
	private boolean simple;
	
	/**
	 * 사용자 쉐어드에서 가져올 플래그들이다.
	 */
	private boolean lock_val;
	private boolean sound;
	/**
	 * Gates the battery label updates in mReceiver as well as the clock itself.
	 */
	private boolean clock;
	private boolean tpn = false;
	
	/**
	 * 사운드 객체 선언
	 */
	private MediaPlayer mp;
	
	/**
	 * Created in onResume only when lock_val is set. onPause uses it under the same flag, so
	 * onResume must have run first.
	 */
	private KeyguardManager.KeyguardLock mLocker;
	
	/**
	 * 사용자 설정 쉐어드 객체들이다.
	 */
	private SharedPreferences pref, soundPref, clockPref;
	
	/**
	 * 이전 버전 == 사용자 버전 ? 와 비교를 위한 키
	 */
	public static final String KEY_SAVED_VERSION = "1.0";
	
	/**
	 * 새 버전일때만 사용하는 플레그이다.
	 */
	private boolean newVersion;
	
	/**
	 * 광고 객체 선언
	 */
	AdView adView;
	
	/**
	 * 사용자 설정 쉐어드로부터 여러값들을 가져오기 위한 플레그들이다.
	 */
	private int clkColor;
	/**
	 * 1-based colour choice from 1 to 8, in the same order as color[].
	 */
	private int tpnColor;
	/**
	 * Percentage from 0 to 100, applied as an alpha of tpnPercent/100.
	 */
	private int tpnPercent;
	
	/**
	 * 시계 폰트 객체 선언
	 */
	private Typeface batteryTypeface;
	private Typeface clockTypeface;

	/**
	 * Xml's value in array
	 */
	private int color[] = {
			R.color.black,
			R.color.dark_gray,
			R.color.gray,
			R.color.white,
			R.color.red,
			R.color.yellow,
			R.color.green,
			R.color.blue,
	};

	
	//cellular network 는 전송상태를 나타냄
    private int mDataState;
    //cellular network type / 2G or 3G
    private int mDataNetType;
    
    private boolean mWifiEnabled;
    private boolean mWifiConnected;
    private int mWifiRssi;
    /**
     * Bucket from 0 to 3, given by calculateSignalLevel, that picks one of four Wi-Fi icons.
     */
    private int mWifiLevel;

    /**
     * Null until the first service-state callback arrives, and hasService treats that as no
     * service.
     */
    private ServiceState mServiceState;
    private SignalStrength mSignalStrength;
   
    private ImageView mobileImageView;
    private ImageView wifiImageView;
    private ImageView datanetImageView;
    
    /**
     * Set just before the receiver is registered. onDestroy checks it before unregistering.
     */
    private IntentFilter mFilter;
    private TelephonyManager mPhone;
    
    /**
     * Sends the three Wi-Fi broadcasts to updateWifiState and battery changes to the battery
     * label. The battery text is written only while the clock is enabled.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)
                        || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                 updateWifiState(intent);
            } else if(action.equals(Intent.ACTION_BATTERY_CHANGED) && clock) {
            	// A missing level extra shows as 0%. Battery changes are a sticky broadcast, so a
            	// value arrives right after registration; setDigitalClock has already loaded
            	// batteryTypeface by then.
            	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            	
            	battery.setTypeface(batteryTypeface);
            	battery.setText(String.valueOf(level)+"%");
            }
        }
    };
    
	/**
	 * Each callback stores its new value in a field and redraws the icons that depend on it. A
	 * service-state change redraws both the signal icon and the data-type icon.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            mSignalStrength = signalStrength;
            updateTelephonySignalStrength();
            
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            super.onServiceStateChanged(state);
            mServiceState = state;
            updateTelephonySignalStrength();
            updateDataNetType();
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            super.onDataConnectionStateChanged(state, networkType);
            mDataState = state;
            mDataNetType = networkType;
            updateDataNetType();
          
        }

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			 switch(state)
		     {
		        // Close the lock screen while a call is active or ringing
		        case TelephonyManager.CALL_STATE_OFFHOOK:
		        case TelephonyManager.CALL_STATE_RINGING:
		            finish();
		     }
		}
		
		
    };
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("debugging", "+++onCreate:"+ getLocalClassName() +"+++");
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The keyguard-dialog window type and the show-when-locked flag let this window appear
		// above the system lock screen.
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_lock);

		/* FOR SETTING MODE */
        simple = getIntent().getBooleanExtra("Simple", false);

		// Admob
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		adView =  (AdView) LockScreenActivity.this.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		// The ad stays hidden until onAdLoaded shows it, so a failed load leaves no empty ad area.
		adView.setVisibility(View.GONE);        
        
        adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
        
        // Order matters here. initView finds the views that setDigitalClock draws into, and
        // LoadPreferences sets clock, lock_val and sound, which setDigitalClock and the steps
        // below read.
        initView();
        LoadPreferences();
        setDigitalClock();
        
        /**
         * 잠금이 꺼져 있으면 service를 종료하고,
         * 아니면 service가 실행되지 않았을때 실행한다.
         */
        if (!lock_val) {
            stopService(new Intent(this, LockScreenService.class));
            // finish() only schedules the close, so the rest of onCreate still runs, including the
            // listener registration that onDestroy later undoes.
            finish();
        }else{
        	// The service is started only when no running service has a matching class name.
        	if(!isMyServiceRunning(new LockScreenService())){
        		startService(new Intent(this, LockScreenService.class));
        	}
        }

	    /**
	     *  Phone state and data Network
	     */
	    mPhone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    
	    // Subscribes to the four kinds of event that mPhoneStateListener handles. onDestroy stops
	    // them by listening again with LISTEN_NONE.
	    mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
        |PhoneStateListener.LISTEN_SERVICE_STATE
        |PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
		|PhoneStateListener.LISTEN_CALL_STATE);

        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        registerReceiver(mReceiver, mFilter);
        
        /* Finish at once when started with the kill extra */
    	if (getIntent() != null) {
            if (getIntent().hasExtra("kill") && getIntent().getExtras().getInt("kill") == 1) {
                finish();
            }
        }
        
		/* SOUND */
		if(sound)
			mp = MediaPlayer.create(LockScreenActivity.this, R.raw.unlock);
		
		// The wallpaper is a PNG in the app cache directory. If the file is missing, decodeFile
		// yields null and the background drawable holds no bitmap.
		String pathWallpaper = getCacheDir().getAbsolutePath()+ "/UMRPhotoSlideResource/wallpaper/wallpaper.png";
		wallpaperBitmap = BitmapFactory.decodeFile(pathWallpaper);
		wallpaperDrawable = new BitmapDrawable(getResources(), wallpaperBitmap);
		wallpaper.setBackgroundDrawable(wallpaperDrawable);

		slideToUnlock.setOnUnlockListener(this);
		
		// Preview mode, set by the Simple extra, shows a sample label and wires neither the
		// settings button nor the camera button.
		if(!simple){
			settingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!simple)
					{
						// Opens the selection screen with CLEAR_TOP, which removes activities
						// above an existing instance of it, and then closes the lock.
						Intent i = new Intent(LockScreenActivity.this, SelectLockScreenActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
					
					finish();
				}
			});
	
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the activity that handles image capture, then starts that same
					// component with a MAIN action and LAUNCHER category. With no handler,
					// resolveActivity returns null, and the resulting exception is only logged.
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						ResolveInfo mInfo = getPackageManager().resolveActivity(
								i, 0);
	
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(
								mInfo.activityInfo.packageName,
								mInfo.activityInfo.name));
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(intent);
						
					} catch (Exception e) {
						Log.i("debugging", "Unable to launch camera: " + e);
					}
				}
			});
        }else{
        	/* Simple */
        	exampleText.setVisibility(View.VISIBLE);
        }
	}

	private void initView() {
		wallpaper = (RelativeLayout) findViewById(R.id.wallpaper);
		slideToUnlock = (SlideToUnlock) findViewById(R.id.slidetounlock);
		exampleText = (TextView) findViewById(R.id.example_text);
		clockField = (FrameLayout) findViewById(R.id.clock_field);
		tpnField = (RelativeLayout) findViewById(R.id.clock_tpn);
		digitalclock = (DigitalClock) findViewById(R.id.digitalClock);
		date = (TextView) findViewById(R.id.date);
		battery = (TextView) findViewById(R.id.battery);
	    mobileImageView = (ImageView) findViewById(R.id.icon_telephony);
	    wifiImageView = (ImageView) findViewById(R.id.icon_wifi);
	    datanetImageView = (ImageView) findViewById(R.id.icon_data_net);
        settingBtn = (ImageButton) findViewById(R.id.setting_btn);
        cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
	}
	
	@Override
	public void onUnlock() {
		// mp exists only if sound was on at onCreate. onDestroy lets a playing sound finish before
		// releasing it.
		if (mp != null)
			mp.start();
		finish();
	}

	@Override
	protected void onResume() {
		// Keeps the system keyguard off while this activity is in front. onPause turns it back on.
		if (lock_val) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mLocker = mKeyguardManager
					.newKeyguardLock(KEYGUARD_SERVICE);
			mLocker.disableKeyguard();
		}
		super.onResume();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for HOME and BACK, marking them as handled. Every other key returns false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return false;
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		if (lock_val)
			mLocker.reenableKeyguard();

		// A preview closes as soon as it leaves the foreground.
		if (simple) {
			Log.d("debugging", "Simple Closer");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("debugging", "---onDestroy:"+ getLocalClassName() +"---");
		
		// Stores false under KEY_SAVED_VERSION, so newVersion reads false on later launches.
		if(newVersion){
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(KEY_SAVED_VERSION, false);
			editor.apply();
		}
		
		if(mFilter!=null)
            unregisterReceiver(mReceiver);
		// mPhone is assigned unconditionally in onCreate, so it is set here.
		mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		// A sound still playing after unlock is released once it ends
		if(mp != null) {
			if(mp.isPlaying()) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
			} else {
				mp.release();
			}
		}
		
		adView.destroy();
		
		// No bitmap when the wallpaper file is missing
		if(wallpaperBitmap != null)
			wallpaperBitmap.recycle();
	}
	
	/**
	 * Reads the three preference files into fields. The defaults are lock on, sound on, clock on
	 * in colour 1, and the transparency panel off with colour 4 at 50 percent.
	 */
	public void LoadPreferences(){
        pref = getSharedPreferences("MY_SHARED_PREF_LOCK", Context.MODE_PRIVATE);
        soundPref = getSharedPreferences("MY_SHARED_PREF_SOUND", Context.MODE_PRIVATE);
        clockPref = getSharedPreferences("MY_SHARED_PREF_CLOCK", Context.MODE_PRIVATE);
        lock_val = pref.getBoolean("isLock", true); //Get SharedPref from Preference
        newVersion = pref.getBoolean(KEY_SAVED_VERSION, true); // Get SharedPref from Preference
        sound = soundPref.getBoolean("isSOUND", true); //Get SharedPref from Preference
        
        clock = clockPref.getBoolean("isCLOCK", true); //Get SharedPref from Preference
        clkColor = clockPref.getInt("CLOCK_COLOR", 1); //Get SharedPref from Preference
        
        tpn = clockPref.getBoolean("isTRANSPARENT", false); //Get SharedPref from Preference
        tpnColor = clockPref.getInt("TRANSPARENT_COLOR", 4); //Get SharedPref from Preference
        tpnPercent = clockPref.getInt("TRANSPARENT_COLOR_PERCENT", 50); //Get SharedPref from Preference

	}
	
	
	
	/**
	 * 서비스가 실행중인가에 대한 불린 값이다.
	 * @param serviceClass
	 * @return 해당 서비스가 구동중인지에 대한 불린값이 나온다.
	 */
	private boolean isMyServiceRunning(LockScreenService serviceClass) {
	    // Compares the canonical name from getName with each running service's class name; for a
	    // top-level class the two forms match.
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for the whole running-services list.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	public void setDigitalClock() {
		/** Set Font style */
		batteryTypeface = Typeface.createFromAsset(this.getAssets(), "JosefinSans-Light.ttf");
		clockTypeface = Typeface.createFromAsset(this.getAssets(), "Titillium-Thin.otf");
		
        if(clock == true){//Get SharedPref from Preference
			Calendar cal = Calendar.getInstance();
			// Formats the full weekday, a two-digit day, the full month name and the year in the
			// device locale. The date is set once, so it does not roll over while the screen stays
			// up.
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
			String date_str1 = simpleDateFormat1.format(cal.getTime());
	        digitalclock.setTypeface(clockTypeface);
            date.setText(date_str1);
            clockField.setVisibility(View.VISIBLE);
        	// clkColor is 1-based, so it must be from 1 to 8. The default 1 picks color[0], black,
        	// and 8 picks blue.
        	setClockTextColor(color[clkColor-1]);
        	setTpn();
        }else{
        	RemoveAllClock();
        }
	}


    private void RemoveAllClock(){
        // INVISIBLE hides the clock but keeps its layout space.
        clockField.setVisibility(View.INVISIBLE);
    }


    private void setClockTextColor(int color){
    	digitalclock.setTextColor(getResources().getColor(color));
    	date.setTextColor(getResources().getColor(color));
    	battery.setTextColor(getResources().getColor(color));
    }
    
    public void setTpn()
    {
    	if(tpn == true)
        {
        	setTpnField();
        }else
        {
        	RemoveAllTpn();
        }
    }
    
    private void setTpnField()
    {
    	setTpnAlpha(tpnField);
    	setTpnColor();
    }
    
    @SuppressLint("NewApi")
	private void setTpnAlpha(RelativeLayout field){
    	// The cast comes before the division, so 50 gives 0.5 rather than the integer 0.
    	float perc = (float)tpnPercent/100;
    	// Before Honeycomb, View.setAlpha does not exist. An AlphaAnimation from perc to perc,
    	// held by fillAfter, keeps a fixed alpha instead.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		AlphaAnimation alphaUp = new AlphaAnimation(perc, perc);
    		alphaUp.setDuration(300);
    		alphaUp.setFillAfter(true);
    		field.setAnimation(alphaUp);
        }else {
        	field.setAlpha(perc);
        }
    }

    @SuppressLint("NewApi")
    public void RemoveAllTpn(){
    	// Alpha 0 makes the panel fully transparent, using the same pre-Honeycomb animation trick.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		AlphaAnimation alphaUp = new AlphaAnimation(0, 0);
    		alphaUp.setDuration(300);
    		alphaUp.setFillAfter(true);
    		tpnField.setAnimation(alphaUp);
        }else {
        	tpnField.setAlpha(0);
        }
    }
    
    private void setTpnColor()
    {
    	// Values 1 to 8 follow the color[] order. Any other value leaves the current background in
    	// place.
    	switch (tpnColor)
    	{
    		case 1:
    			setTpnBackgroundColor(R.color.black);
    			break;
    		case 2:
    			setTpnBackgroundColor(R.color.dark_gray);
    			break;
    		case 3:
    			setTpnBackgroundColor(R.color.gray);
    			break;
    		case 4:
    			setTpnBackgroundColor(R.color.white);
    			break;
    		case 5:
    			setTpnBackgroundColor(R.color.red);
    			break;
    		case 6:
    			setTpnBackgroundColor(R.color.yellow);
    			break;
    		case 7:
    			setTpnBackgroundColor(R.color.green);
    			break;
    		case 8:
    			setTpnBackgroundColor(R.color.blue);
    			break;
    	}
    }
    
    @SuppressWarnings("deprecation")
	public void setTpnBackgroundColor(int color){
    	tpnField.setBackgroundColor(getResources().getColor(color));
    }
    
    /**
     * Each broadcast updates only its own field. The icon is then redrawn from all the stored
     * Wi-Fi state.
     */
    private void updateWifiState(Intent intent) {
        final String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            mWifiEnabled = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                        == WifiManager.WIFI_STATE_ENABLED;
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            final NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            mWifiConnected = networkInfo != null && networkInfo.isConnected();
        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // Default to -200 as its below WifiManager.MIN_RSSI.
            mWifiRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            // Buckets the RSSI into a level from 0 to 3. The -200 default lands in 0.
            mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 4);
        } 
        updateWifiIcons();
    }

    private void updateWifiIcons() {
    	// The connection decides whether the icon is visible, and the level picks the image. A
    	// level outside 0 to 3 keeps the previous image.
    	if (mWifiConnected) {
    		if(wifiImageView.getVisibility()!=View.VISIBLE)
    			wifiImageView.setVisibility(View.VISIBLE);
            switch (mWifiLevel) {
                case 0:
                	wifiImageView.setImageResource(R.mipmap.ic_wifi1);
                    break;
                case 1:
                	wifiImageView.setImageResource(R.mipmap.ic_wifi2);
                    break;
                case 2:
                	wifiImageView.setImageResource(R.mipmap.ic_wifi3);
                    break;
                case 3:
                	wifiImageView.setImageResource(R.mipmap.ic_wifi4);
                    break;
                
            }
        } else {
        	if(wifiImageView.getVisibility()==View.VISIBLE)
        		wifiImageView.setVisibility(View.GONE);
        }
    }

    private final void updateTelephonySignalStrength() {
        // No service, or no signal reading yet, shows the empty-signal icon.
        if (!hasService()) {
        	
        	mobileImageView.setImageResource(R.mipmap.ic_mobile0);
        } else {
            if (mSignalStrength == null) {
            
            	mobileImageView.setImageResource(R.mipmap.ic_mobile0);
            } else {
                int level;
                
                 if (!mSignalStrength.isGsm()) {
                     final int cdmaDbm = mSignalStrength.getCdmaDbm();
                     final int cdmaEcio = mSignalStrength.getCdmaEcio();
                     int levelDbm;
                     int levelEcio;

                     if (cdmaDbm >= -75) levelDbm = 4;
                     else if (cdmaDbm >= -85) levelDbm = 3;
                     else if (cdmaDbm >= -95) levelDbm = 2;
                     else if (cdmaDbm >= -100) levelDbm = 1;
                     else levelDbm = 0;

                     // Ec/Io are in dB*10
                     if (cdmaEcio >= -90) levelEcio = 4;
                     else if (cdmaEcio >= -110) levelEcio = 3;
                     else if (cdmaEcio >= -130) levelEcio = 2;
                     else if (cdmaEcio >= -150) levelEcio = 1;
                     else levelEcio = 0;

                     // The weaker of the two readings wins. For example, cdmaDbm -90 gives 2 and
                     // cdmaEcio -100 gives 3, so the level is 2.
                     level = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                 } else {
                     int asu = mSignalStrength.getGsmSignalStrength();

                     // An asu of 99 means unknown and shows as 0, like a very weak signal. For
                     // example, an asu of 10 gives level 3.
                     if (asu <= 2 || asu == 99) level = 0;
                     else if (asu >= 12) level = 4;
                     else if (asu >= 8)  level = 3;
                     else if (asu >= 5)  level = 2;
                     else level = 1;
                 }
             
                switch (level) {
                	case 0:
                		mobileImageView.setImageResource(R.mipmap.ic_mobile0);
                		break;
                	case 1:
                		mobileImageView.setImageResource(R.mipmap.ic_mobile1);
                		break;
                	case 2:
                		mobileImageView.setImageResource(R.mipmap.ic_mobile2);
                		break;
                	case 3:
                		mobileImageView.setImageResource(R.mipmap.ic_mobile3);
                		break;
                	case 4:
                		mobileImageView.setImageResource(R.mipmap.ic_mobile4);
                		break;
                }
           
            }
        }

    }
    
    private boolean hasService() {
        // Null before the first callback counts as no service. Every state other than
        // out-of-service and power-off, including emergency-only, counts as service.
        if (mServiceState != null) {
            switch (mServiceState.getState()) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_POWER_OFF:
                    return false;
                default:
                    return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Updates the icons
     */
    private final void updateDataNetType() {
    	// The icon shows the network type only while data is connected. Types not listed get the
    	// unknown icon.
    	if ( mDataState == TelephonyManager.DATA_CONNECTED ) {
    		// Show icon when DATA is connected
            if(datanetImageView.getVisibility()!=View.VISIBLE)
            	datanetImageView.setVisibility(View.VISIBLE);
            
            switch (mDataNetType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                	datanetImageView.setImageResource(R.mipmap.ic_3g);
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    datanetImageView.setImageResource(R.mipmap.ic_4g); 
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                	datanetImageView.setImageResource(R.mipmap.ic_2g);
                    break;
                default:
                	datanetImageView.setImageResource(R.mipmap.ic_un);
            }
        } else {
        	// hide DATA icon when DATA is disconnected
            if (datanetImageView.getVisibility()==View.VISIBLE){
            	datanetImageView.setVisibility(View.GONE);
            }
        }
    }
}
