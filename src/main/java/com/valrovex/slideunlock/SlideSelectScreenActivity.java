/*
 * Shows every slide-to-unlock style in a list with the current one highlighted and returns the
 * tapped index to the caller as the "Slide" extra. A tap sets the result at once, then either
 * shows a preloaded interstitial ad and finishes when it closes, or finishes immediately if no ad
 * is ready. The list adapter draws each row from the shared slide image table and reuses row views
 * through a holder.
 */
package com.valrovex.slideunlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SlideSelectScreenActivity extends Activity {
	/**
	 * Starts as the index passed in by the caller and is replaced by the tapped row's position.
	 */
	private int slide;
	private AdView adView;
	private InterstitialAd intAd;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_slide);
        
        // Leaving with Back keeps this result, so the caller keeps its current slide.
        setResult(RESULT_CANCELED);

        //Load Google AdMob
        AdRequest.Builder builderAd = new AdRequest.Builder();
        AdRequest request = builderAd.build();
        adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(request);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
        	@Override
        	public void onAdLoaded(){
        		adView.setVisibility(View.VISIBLE);
        	}
        });
        //Loading Google Interstitial
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        // The interstitial is requested now so it may be ready by the time the user taps a row.
        intAd.loadAd(request);

        slide = getIntent().getIntExtra("Slide", 0);
        
        ListView listView = (ListView) findViewById(R.id.list_slide);
        listView.setAdapter(new SlideListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				slide = position; 
				Intent i = new Intent();
		    	i.putExtra("Slide", slide);
		    	// The result is set before the ad is shown, so it is already in place whichever
		    	// finish() call closes the screen.
		    	setResult(RESULT_OK, i);
                if (intAd.isLoaded()) {
                    intAd.show();
                } else {
                    finish();
                }
		    	// The listener is installed again with the same close-then-finish behavior as the
		    	// one set during onCreate.
		    	intAd.setAdListener(new AdListener() {
		    		@Override
		    		public void onAdClosed() {
		    			finish();
		    		}
		    	});
			}
		});

        //Finish when closed an interstitial
        intAd.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed() {
        		finish();
        	}
        });
    }
	
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	class SlideListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// One row per entry in the slide image table, so a row's position is also its slide
			// index.
			return ResoureForAll.slideID.length;
		}
		
		@Override
		public Object getItem(int position) {
			// The click listener uses the position directly, so no item object or id is needed.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) 
				    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;
		    // A new row is inflated only when no recycled view is offered; its looked-up children
		    // are kept in the tag so reuse skips findViewById.
		    if (convertView == null) {
		    	holder = new ViewHolder();
		      convertView = mInflater.inflate(R.layout.slide_row, null);
		      holder.slideBackgroud = (RelativeLayout)convertView.findViewById(R.id.slidetounlock);
		      holder.slideText  = (TextView) convertView.findViewById(R.id.slider_label);
		      holder.slideThumb = (ImageView) convertView.findViewById(R.id.slider_seekbar);
		      holder.background = (FrameLayout) convertView.findViewById(R.id.background);
		      convertView.setTag(holder);
		    }
		    else {
		      holder = (ViewHolder)convertView.getTag();
		    }
		    
		    holder.slideThumb.setImageResource(ResoureForAll.slideID[position]);
		    // Both branches set a color because a recycled row may still carry the highlight from
		    // an earlier position.
		    if (position == slide) {
		    	holder.background.setBackgroundColor(getResources().getColor(R.color.gray));
		    } else {
		    	holder.background.setBackgroundColor(getResources().getColor(R.color.white));
		    }
	        
		    return convertView;
		}
		
		private class ViewHolder{
			RelativeLayout slideBackgroud;
			TextView slideText;
			ImageView slideThumb;
			FrameLayout background;
		}
		
	}
}
