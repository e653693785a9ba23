/*
 * Launches LockScreenActivity on screen-off and on boot-completed, and records in wasScreenOn
 * whether the last screen event was on or off.
 */
package com.valrovex.slideunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {

    public boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("debugging", "Action:" + intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
			Intent intentLock = new Intent(context, LockScreenActivity.class);
	        // NEW_TASK is required when starting an activity from a receiver context. SINGLE_TOP
	        // reuses an instance already on top instead of stacking another.
	        intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        context.startActivity(intentLock);
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			wasScreenOn = true;
		}else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			Intent intentLock = new Intent(context, LockScreenActivity.class);
	        intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        context.startActivity(intentLock);
		}
	}

}
