/*
 * Lets the user pick a lock-screen image from a grid of five bundled themes plus their own
 * pictures, and turns a lock-screen service on or off with a switch. Each grid position indexes
 * two parallel lists: small display thumbnails and full-size pictures. The first five entries are
 * asset names, and the rest are cache paths that FileList rebuilds from sorted folder listings.
 * Tapping an image opens SettingLockScreenActivity, and onActivityResult then writes wallpaper.png
 * on a worker thread and posts back to update the selection, save preferences and open a
 * LockScreenActivity preview. onPause saves the switch and selection and starts or stops
 * LockScreenService to match the switch.
 */
package com.valrovex.slideunlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valrovex.slideunlock.simplecropimage.CropImage;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class SelectLockScreenActivity extends Activity implements OnClickListener {
	/**
	 * Set by the first back press and cleared by a runnable posted for 2000 ms later, so only a
	 * second press inside that window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	private ToggleButton switchLock;
	private SharedPreferences prefLock;
	private ScreenAdapter adapter;
	private GridView gridView;
	private RelativeLayout fogView;
	/**
	 * Sorted files of the display and picture cache folders, or null when listing fails; index i
	 * of one must pair with index i of the other.
	 */
	private List<File> listDisplay;
	private List<File> listPicture;
	/**
	 * Parallel grid lists: indices 0 to 4 hold asset names, and later indices hold absolute cache
	 * paths of user images.
	 */
	private ArrayList<String> itemPicture;
	private ArrayList<String> itemDisplay;
	private AdView adView;
	private InterstitialAd intAd;
	/**
	 * Index into itemDisplay of the chosen image, stored under "SELECT"; the tile at this index
	 * shows the check mark and opens settings with Type 1.
	 */
	private int select_position;
	/**
	 * Screen size in pixels, used as the crop aspect and output size and as the scale for
	 * full-size pictures and the wallpaper.
	 */
	private int width,height;
	/**
	 * Request codes that onActivityResult switches on; REQUEST_NEW_BUILDER is also sent as the
	 * "Position" extra for a newly added image.
	 */
	private static final int REQUEST_BUILDER = 255;
	private static final int REQUEST_NEW_BUILDER = 256;
	private static final int REQUEST_CONFIG = 254;
	/**
	 * Count of bundled themes: positions below it load from assets and cannot be deleted, and
	 * position minus THEME_NO indexes the folder lists, so position 7 maps to file index 2.
	 */
	private static final int THEME_NO = 5;
	/**
	 * Internal-storage file that receives the gallery copy; its path goes both to the crop screen
	 * and to the settings screen.
	 */
	private File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		Fabric.with(this, new Crashlytics());
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest ad = builder.build();
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(ad);
		// The banner stays hidden until the listener below reports a loaded ad, so an empty ad
		// slot never takes space.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		// The interstitial is loaded once here and reloaded by openAd after each close.
		intAd = new InterstitialAd(this);
		intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
		intAd.loadAd(ad);
				
		// InitialView must run first because LoadPreferences sets switchLock, and FileList must
		// run before the size check below.
		InitialView();
		LoadPreferences();
		FileList();
		
		mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

		// Clamps a stored selection that no longer exists, for example a stored 6 with only 5
		// entries resets to 0 and is saved at once.
		int size = itemPicture == null ? 0 : itemPicture.size();
		if(size<=select_position) {
			select_position = 0;
			SavePreferences();
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size_scr = new Point();
		// Display.getSize exists from API 13, so older devices use the deprecated getWidth and
		// getHeight.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
			display.getSize(size_scr);
			width = size_scr.x;
			height = size_scr.y;
		}  else{
			width = display.getWidth();
			height = display.getHeight();
		}

    	//Resource
     	File file = new File(getCacheDir()+"/UMRPhotoSlideResource/wallpaper/wallpaper.png");
    	// On a first run there is no wallpaper yet, so the first bundled theme is written and
    	// selected.
    	if(!file.exists()) {
    		CreateWallpaper(0);
    	}
    	
    	AppRater.app_launched(this);
		onPause();

	}
	
	/**
	 * Wires the three header icons to onClick, attaches the grid adapter, and ties the switch to
	 * the fog overlay.
	 */
	private void InitialView() {
		ImageView app_icon = (ImageView) findViewById(R.id.icon);
		app_icon.setOnClickListener(this);
		
		ImageView playstore = (ImageView) findViewById(R.id.icon_playstore);
		playstore.setOnClickListener(this);
		
		ImageView share_icon =(ImageView) findViewById(R.id.icon_share);
		share_icon.setOnClickListener(this);
		
		fogView = (RelativeLayout) findViewById(R.id.fog);
		
		adapter = new ScreenAdapter();
		gridView = (GridView) findViewById(R.id.list_screen);
		gridView.setAdapter(adapter);
			
		switchLock = (ToggleButton)findViewById(R.id.switch1);
		switchLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check_on_off) {
				setGalleryEnable();
				
			}
		});
		setGalleryEnable();
	}
	
	/**
	 * The fog overlay covers the grid while the lock is off, and notifying the adapter reruns
	 * getView, which disables every tile in that state.
	 */
	private void setGalleryEnable() {
		if(switchLock.isChecked()) {
			fogView.setVisibility(View.GONE);
		} else {
			fogView.setVisibility(View.VISIBLE);
		}
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void LoadPreferences() {
		prefLock = getSharedPreferences("MY_SHARED_PREF_LOCK", MODE_PRIVATE);
	    // The switch shows the stored "isLock" value that SavePreferences writes; on by default.
	    switchLock.setChecked(prefLock.getBoolean("isLock", true));
	    select_position = prefLock.getInt("SELECT", 0);
	}
		
	/**
	 * Rebuilds both lists from scratch on each call: first the five fixed asset names, then one
	 * entry per file in the display folder.
	 */
	public void FileList(){
		// Folders are created first so that the listings below find them.
		CheckPath();
		itemDisplay	= new  ArrayList<String>();
		itemDisplay.add("screen_default_display1.jpg");
		itemDisplay.add("screen_default_display2.jpg");
		itemDisplay.add("screen_default_display3.jpg");
		itemDisplay.add("screen_default_display4.jpg");
		itemDisplay.add("screen_default_display5.jpg");
		
		itemPicture = new ArrayList<String>();
		itemPicture.add("screen_default1.jpg");
		itemPicture.add("screen_default2.jpg");
		itemPicture.add("screen_default3.jpg");
		itemPicture.add("screen_default4.jpg");
		itemPicture.add("screen_default5.jpg");
				
		String pathDisplay = getCacheDir()+"/UMRPhotoSlideResource/display/";
		String pathPicture = getCacheDir()+"/UMRPhotoSlideResource/picture/";
		File f = new File(pathDisplay);
		File[] files = f.listFiles();
		if (files != null) {
			List<File> list = Arrays.asList(files);
			listDisplay = SortByName(list);
		}
		else {
			listDisplay = null;
		}
		f = new File(pathPicture);
		files = f.listFiles();
		if (files != null) {
			List<File> list = Arrays.asList(files);
			listPicture = SortByName(list);
		}
		else {
			listPicture = null;
		}
		
		// Relies on the picture folder holding at least as many files, with matching names in the
		// same sorted order, as the display folder.
		for(int i=0;i<(listDisplay == null ? 0 : listDisplay.size());i++) {
				itemDisplay.add(pathDisplay+listDisplay.get(i).getName());
				itemPicture.add(pathPicture+listPicture.get(i).getName());
				
		}
				
	}
	
	/**
	 * The root folder must be created before its subfolders because SetDirectory makes only one
	 * level.
	 */
	public void CheckPath() {
		String path = getCacheDir().getAbsolutePath()+"/UMRPhotoSlideResource/";
		SetDirectory(path);
		path = getCacheDir().getAbsolutePath()+"/UMRPhotoSlideResource/wallpaper/";
		SetDirectory(path);
		path = getCacheDir().getAbsolutePath()+"/UMRPhotoSlideResource/picture/";
		SetDirectory(path);
		path = getCacheDir().getAbsolutePath()+"/UMRPhotoSlideResource/display/";
		SetDirectory(path);
	}
	
	/**
	 * File.mkdir creates only the last path element and fails quietly if the parent is missing.
	 */
	public void SetDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
	}
	
	/**
	 * Sorts in place, which works on the array-backed list from Arrays.asList. Names compare
	 * case-insensitively, and ties fall back to full path order. Timestamp names therefore put the
	 * newest image last.
	 */
	private List<File> SortByName(List<File> list) {
		Collections.sort(list, new Comparator<File>() {
			  @Override 
              public int compare(File lhs, File rhs) { 
                    int retval = String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
                    if (retval == 0)
                          retval = lhs.compareTo(rhs);
                    return retval;
              }
		});
		return list;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored switch state and selection, then redraws the grid so the check mark
		// and clickability follow them.
		if(adapter!=null) {
			LoadPreferences();
			adapter.notifyDataSetChanged();
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		SavePreferences();
		// Starts the service only when it is not already running and stops it only when it is, so
		// repeated pauses send no extra start or stop.
		if(switchLock.isChecked() && !isMyServiceRunning(LockScreenService.class)) {
			startService(new Intent(SelectLockScreenActivity.this, LockScreenService.class));
		} else if(!switchLock.isChecked() && isMyServiceRunning(LockScreenService.class)) {
			stopService(new Intent(SelectLockScreenActivity.this, LockScreenService.class));
		}
	}
	
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	private void SavePreferences() {
		SharedPreferences.Editor editLock = prefLock.edit();
	    editLock.putBoolean("isLock", switchLock.isChecked());
	    editLock.putInt("SELECT", select_position);
	    // apply writes to disk asynchronously; the in-memory values are visible to readers at
	    // once.
	    editLock.apply();
	}
	
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the result limit, and a match is a running service whose class
        // name equals the given class.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onBackPressed() {
    	if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
    	}
    	doubleBackToExitPressedOnce = true;
    	Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			doubleBackToExitPressedOnce=false;
    		}
    	}, 2000);
    }
    
	@Override
	public void onClick(View v) {
		// Handles the three header icons: about dialog, share, and store search.
		switch (v.getId()) {
			case R.id.icon:
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.app_name));
				dialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
				View view = getLayoutInflater().inflate(R.layout.dialog_about, null);
				try {
					// If the package lookup fails, the version text keeps its layout default and
					// only a stack trace is printed.
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		            TextView version = (TextView)view.findViewById(R.id.version);
		            version.setText("version " + pInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				TextView what_new = (TextView) view.findViewById(R.id.text_what_new);
				SpannableString content_what_new = new SpannableString("support us");
				content_what_new.setSpan(new UnderlineSpan(), 0, content_what_new.length(), 0);
				what_new.setText(content_what_new);
				 what_new.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent aboutIntent = new Intent(SelectLockScreenActivity.this, AboutUsActivity.class);
						startActivity(aboutIntent);
					}
				 });
				
				TextView contact = (TextView) view.findViewById(R.id.email);
				SpannableString content_email = new SpannableString(getResources().getString(R.string.app_email));
				content_email.setSpan(new UnderlineSpan(), 0, content_email.length(), 0);
				contact.setText(content_email);
				 contact.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SentEmailIntent();
					}
				 });
				
				dialog.setView(view);
				dialog.create();
				dialog.show();
				break;
			
			case R.id.icon_share:
			    Link2Share();
				break;
				
			case R.id.icon_playstore:
				// Tries the store app's market scheme first and falls back to the web search page
				// when no app handles that intent.
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+getResources().getString(R.string.app_user))));
				    } catch (ActivityNotFoundException anfe) {
				         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:"+getResources().getString(R.string.app_user))));
				    }
			break;
		}
	}
	
	private void SentEmailIntent() {
		Intent send = new Intent(Intent.ACTION_SENDTO);
		  // Uri.encode escapes the address so characters such as "+" survive inside the mailto
		  // URI.
		  String uriText = "mailto:" + Uri.encode(getResources().getString(R.string.app_email));
		  Uri uri = Uri.parse(uriText);
		  send.setData(uri);
		  startActivity(Intent.createChooser(send, "Send mail..."));
	}
	
	private void Link2Share() {
		String shareBody = "https://play.google.com/store/apps/details?id="+this.getPackageName();
        //For debugging
        Log.d("debugging", "shareBody:"+shareBody);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "APP NAME (Open it in Google Play Store to Download the Application)");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));	 
	}
	
	/**
	 * Builds a fresh request into the same interstitial object so another ad is ready after the
	 * last one closed.
	 */
	public void openAd() {
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest ad = builder.build();
		intAd.loadAd(ad);
	}
	
	private void openGallery() {
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    	photoPickerIntent.setType("image/*");
    	 startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
	        throws IOException
	{
	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1)
	    {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	
	/**
	 * Sends the temp file path and the screen size as both the aspect ratio and the output size,
	 * so the crop matches the screen shape.
	 */
	private void startCropImage() {
	        Intent intent = new Intent(this, CropImage.class);
	        intent.putExtra("image-path", mFileTemp.getPath());
	        intent.putExtra("scale", true);

	        intent.putExtra("aspectX", width);
	        intent.putExtra("aspectY", height);
	        intent.putExtra("outputX", width);
	        intent.putExtra("outputY", height);
	        
	        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intentConfig;
		switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				try {
	            // The result code is not checked. If the picker returns no intent, the exception
	            // is caught and logged and no crop starts.
	            InputStream inputStream = getContentResolver().openInputStream(data.getData());
	            FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
	            try {
	            	copyStream(inputStream, fileOutputStream);
	            } finally {
	            	fileOutputStream.close();
	            	inputStream.close();
	            }
	            startCropImage();
	     
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			break;
			
			case REQUEST_CODE_CROP_IMAGE:
				if (resultCode == RESULT_OK) {
					intentConfig = new Intent(this,SettingLockScreenActivity.class);
					intentConfig.putExtra("Path", mFileTemp.getPath());
					// Type 3 marks a new image; existing tiles send 1 for the current selection
					// and 2 for any other tile.
					intentConfig.putExtra("Type", 3);
					intentConfig.putExtra("Position", REQUEST_NEW_BUILDER);
					startActivityForResult(intentConfig,REQUEST_NEW_BUILDER);
				}
				break;
			
			case REQUEST_NEW_BUILDER:
				if (resultCode == RESULT_OK) {
							
					final Handler handler = new Handler();
					final ProgressDialog dialog = new ProgressDialog(SelectLockScreenActivity.this);
				    dialog.setCancelable(false);
				    dialog.setTitle("Please wait");
				    dialog.setMessage("Loading . . .");
		            dialog.show();
					
				    new Thread(new Runnable() {
						       @Override
						       public void run() {
						    	
						    	// Decoding and writing run off the main thread while a
						    	// non-cancelable dialog blocks input. One shared timestamp name
						    	// gives the full-size picture and the 150x250 thumbnail matching
						    	// indices after FileList sorts.
						    	Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("Path"));
								// 24-hour clock so that file names sort in creation order
								SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
								String name = s.format(new Date());
		    		            //Set Picture
		    		            WritePhoto(bitmap,getCacheDir()+"/UMRPhotoSlideResource/picture/", name + ".png",width, height);
		     	            	WritePhoto(bitmap,getCacheDir()+"/UMRPhotoSlideResource/display/", name + ".png",150, 250);
		    		            WritePhoto(bitmap,getCacheDir()+"/UMRPhotoSlideResource/wallpaper/","wallpaper.png", width, height);
		    		                  		            
						       // The handler was created on the main thread, so this runnable runs
						       // there, where adapter and view calls are allowed.
						       handler.post(new Runnable() {
						           @Override
						           public void run() {
						        	   FileList();
						        	   // The new file sorts last, so the last index is selected:
						        	   // five themes plus three user images give size 8 and select
						        	   // 7.
						        	   select_position = itemDisplay.size()-1;
						        	   adapter.notifyDataSetChanged();
						        	   switchLock.setChecked(true);
							       	   SavePreferences();
									   dialog.dismiss();
							    	   Intent simpleIntent = new Intent(SelectLockScreenActivity.this,LockScreenActivity.class);
							    	   simpleIntent.putExtra("Simple", true);
							    	   startActivity(simpleIntent);
								   }
						         });
						       }
					    	}).start();
				
				} 
				break;
			// The current image was reconfigured, so the wallpaper is not rewritten and only the
			// preview opens.
			case REQUEST_CONFIG:
						if (resultCode == RESULT_OK) {				   
						    Intent simpleIntent = new Intent(SelectLockScreenActivity.this,LockScreenActivity.class);
						    simpleIntent.putExtra("Simple", true);
						    startActivity(simpleIntent);
						}
				break;
			// Rebuilds the wallpaper from the position the settings screen returns, defaulting to
			// 0 if the extra is absent.
			case REQUEST_BUILDER:
						if (resultCode == RESULT_OK) {
						CreateWallpaper(data.getIntExtra("Position", 0));

						}
			}
						

		}
	
	/**
	 * Supplies one tile per itemDisplay entry plus a final add tile, choosing click actions by
	 * position.
	 */
	private class ScreenAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for the add tile: 7 entries give 8 cells, and index 7 is the add
			// tile.
			return itemDisplay == null ? 0 : itemDisplay.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Items are never looked up through the adapter; getView reads the lists by position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private class ViewHolder {
			ImageView image,imageAdd,btnDelete;
			FrameLayout frameShadow;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			LayoutInflater mInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.select_row, null);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.imageAdd = (ImageView)convertView.findViewById(R.id.add_icon);
				holder.btnDelete = (ImageView)convertView.findViewById(R.id.btn_delete);
				holder.frameShadow = (FrameLayout) convertView.findViewById(R.id.image_field);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled view may carry a disabled state from an earlier bind with the switch off,
			// so every tile starts enabled.
			gridView.setEnabled(true);
			holder.image.setClickable(true);
			holder.imageAdd.setClickable(true);
			holder.btnDelete.setClickable(true);
			holder.frameShadow.setClickable(true);
			
			// The add tile has no image or shadow frame.
			if(position!=itemDisplay.size()) {
				holder.image.setImageBitmap(getImageBackground(position,itemDisplay));
				holder.frameShadow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
			} else {
				holder.image.setImageBitmap(null);
				holder.frameShadow.setBackgroundDrawable(null);
			}
			
			//Click Image 
			if(position==itemDisplay.size()) {
				// With an ad loaded, the ad shows and the gallery opens from onAdClosed; otherwise
				// the gallery opens at once. The listener is replaced on every tap, so closing
				// runs only the most recently tapped action.
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(intAd.isLoaded()) {
							intAd.show();
						} else {
							openGallery();
						}
						intAd.setAdListener(new AdListener(){
					   	 	@Override
					        public void onAdClosed() {
					   	 	openAd();
					   	 	openGallery();
					   	 	}
						});
					}
					
				});
			
			} else if(position==select_position) {
				// The selected tile reopens its settings under REQUEST_CONFIG, which only previews
				// on return.
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(intAd.isLoaded()) {
							intAd.show();
						} else {
							Intent intentConfig = new Intent(SelectLockScreenActivity.this,SettingLockScreenActivity.class);
							intentConfig.putExtra("Path", itemPicture.get(position));
							intentConfig.putExtra("Type", 1);
							intentConfig.putExtra("Position", position);
							startActivityForResult(intentConfig,REQUEST_CONFIG);
						}
						intAd.setAdListener(new AdListener(){
						   	 @Override
						   	 public void onAdClosed() {
						   	 openAd();
						     Intent  intentConfig = new Intent(SelectLockScreenActivity.this,SettingLockScreenActivity.class);
						   	 intentConfig.putExtra("Path", itemPicture.get(position));
							 intentConfig.putExtra("Type", 1);
							 intentConfig.putExtra("Position", position);
							 startActivityForResult(intentConfig,REQUEST_CONFIG);
						   	 }
						});
					}
				});
			} else {
				// Any other tile goes to settings under REQUEST_BUILDER, whose result rewrites the
				// wallpaper and moves the selection.
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(intAd.isLoaded()) {
							intAd.show();
						} else {
							Intent  intentConfig = new Intent(SelectLockScreenActivity.this,SettingLockScreenActivity.class);
							intentConfig.putExtra("Path", itemPicture.get(position));
							intentConfig.putExtra("Type", 2);
							intentConfig.putExtra("Position", position);
							startActivityForResult(intentConfig,REQUEST_BUILDER);
						}
						intAd.setAdListener(new AdListener(){
						   	 @Override
						   	 public void onAdClosed() {
						   	 openAd();
						   	 Intent  intentConfig = new Intent(SelectLockScreenActivity.this,SettingLockScreenActivity.class);
						   	 intentConfig.putExtra("Path", itemPicture.get(position));
							 intentConfig.putExtra("Type", 2);
							 intentConfig.putExtra("Position", position);
							 startActivityForResult(intentConfig,REQUEST_BUILDER);
						   	 }
						});
					}
				});
			}
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogDelete = new AlertDialog.Builder(SelectLockScreenActivity.this);
					dialogDelete.setTitle(getString(R.string.dialog_delete_title));
					dialogDelete.setIcon(getResources().getDrawable(R.mipmap.ic_warning));
					dialogDelete.setMessage(getString(R.string.dialog_delete_mesg));

					dialogDelete.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					              
					            	// The delete button is clickable only for user images that are
					            	// neither selected nor the add tile, so position minus
					            	// THEME_NO is a valid folder index.
					            	File file = listDisplay.get(position-THEME_NO);
					            	File filePic = listPicture.get(position-THEME_NO);
					            	if(file.exists()){
					            		file.delete();
					            		filePic.delete();
					            		// Removing an earlier entry shifts the selection down by
					            		// one: with 8 selected, deleting 6 moves it to 7.
					            		if(position<select_position) {
					            			select_position = select_position - 1;
					            		}
					            		// Posted so it runs after the dialog click; it rebuilds
					            		// the lists, saves through onPause, then reloads and
					            		// redraws through onResume.
					            		new Handler().post(new Runnable() {
										    @Override
										    public void run() {
										    	 FileList();
										    	 SelectLockScreenActivity.this.onPause();
										         SelectLockScreenActivity.this.onResume();
										   }
					            		});
					                  }
					             }
						});
					dialogDelete.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            }
						});
					dialogDelete.show();	
				}
			});
			
			// The check-mark block below runs after this one, so a selected tile shows the check
			// even when it is a bundled theme.
			if(position<THEME_NO) {
				holder.btnDelete.setClickable(false);
				holder.btnDelete.setVisibility(View.INVISIBLE);
			} else if (position==itemDisplay.size()) {
				holder.btnDelete.setClickable(false);
				holder.btnDelete.setVisibility(View.INVISIBLE);
			} else {
				holder.btnDelete.setClickable(true);
				holder.btnDelete.setImageResource(R.mipmap.ic_delete);
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			if(position==select_position) {
				holder.btnDelete.setClickable(false);
				holder.btnDelete.setImageResource(R.mipmap.ic_check);
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			
			
			if(position==itemDisplay.size()) {
				holder.imageAdd.setVisibility(View.VISIBLE);
				holder.imageAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openGallery();
					}
				});
			} else {
				holder.imageAdd.setVisibility(View.GONE);
			}
			
			// With the lock off, the grid and every part of the tile ignore clicks until the
			// switch is turned back on.
			if(!switchLock.isChecked()) {
				gridView.setEnabled(false);
				holder.image.setClickable(false);
				holder.imageAdd.setClickable(false);
				holder.btnDelete.setClickable(false);
				holder.frameShadow.setClickable(false);
			}
			
			return convertView;
		}

	}
	
	/**
	 * Scales to the exact size without filtering, ignoring aspect ratio, and writes PNG, where the
	 * quality value 100 has no effect. An IOException is only logged, so the file may be missing
	 * afterwards.
	 */
	private void WritePhoto(Bitmap photo_temp,String photo_path,String photo_name,int photo_width,int photo_height)	{
		Bitmap photo = Bitmap.createScaledBitmap(photo_temp,photo_width,photo_height,false);
		File photo_file= new File(photo_path , photo_name);
    	try	{
		    FileOutputStream outStream = new FileOutputStream(photo_file);
		    photo.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		    outStream.close();
    	}
    	catch (IOException e) 
    	{
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Shows a non-cancelable dialog, writes the full-size picture at this position as
	 * wallpaper.png on a worker thread, then on the main thread selects it, turns the lock on,
	 * saves and opens the preview.
	 */
	private void CreateWallpaper(final int position) {
		final Handler handler = new Handler();
		final ProgressDialog dialog = new ProgressDialog(
			SelectLockScreenActivity.this);
		dialog.setCancelable(false);
		dialog.setTitle("Please wait");
		dialog.setMessage("Loading . . .");
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getImageBackground(position,itemPicture);
				WritePhoto(bitmap,getCacheDir()+"/UMRPhotoSlideResource/wallpaper/", "wallpaper.png",width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						select_position = position;
						adapter.notifyDataSetChanged();
						switchLock.setChecked(true);
						SavePreferences();
						dialog.dismiss();
						Intent simpleIntent = new Intent(SelectLockScreenActivity.this,LockScreenActivity.class);
						simpleIntent.putExtra("Simple", true);
						startActivity(simpleIntent);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Positions below THEME_NO are opened as asset names and later ones decoded from file paths;
	 * the result is null when reading or decoding fails.
	 */
	public Bitmap getImageBackground(final int position,ArrayList<String> path) {
    	Bitmap bitmap = null;
    	if(position<THEME_NO){
    		 try {
    		      AssetManager assetManager = getAssets();
    		      InputStream inputstream = assetManager.open(path.get(position));
        		  bitmap = BitmapFactory.decodeStream(inputstream);
        		  inputstream.close();
        		  
        	} catch (IOException ex) {
        	   	ex.printStackTrace();
        	}
    	} else {
    	   	 bitmap = BitmapFactory.decodeFile(path.get(position));
    	   	
    	}
    	return bitmap;
    
    }
}
