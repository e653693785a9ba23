/*
 * Starts LockScreenService when this receiver fires, unless the shared "isLock" flag was saved as
 * false. A missing flag reads as true, so locking is on by default.
 */
package com.valrovex.slideunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mPref = context.getSharedPreferences("MY_SHARED_PREF_LOCK", Context.MODE_PRIVATE);
		
		/**
		 * 실행할 서비스를 정의하자.
		 */
		if(mPref.getBoolean("isLock", true)){
			Intent i = new Intent(context, LockScreenService.class);
			context.startService(i);
		}
	}
}
