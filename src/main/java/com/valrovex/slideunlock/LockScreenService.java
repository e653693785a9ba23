/*
 * Keeps the system keyguard disabled while it runs and registers a ScreenStateReceiver for screen
 * on and off, which opens the lock activity at each screen-off. onDestroy unregisters the receiver
 * and re-enables the keyguard.
 */
package com.valrovex.slideunlock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class LockScreenService extends Service
{
	private BroadcastReceiver screenStateReceiver;
    private boolean isReceiverRegistered;
    private KeyguardManager.KeyguardLock lock;
    
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means it cannot be bound, so it runs only when started.
		return null;
	}
	
	@Override
    public void onCreate()
	{		
		Log.d("debugging", "Slide unlock-to-Unlock HD Service Start.");
		lock = ((KeyguardManager) (getSystemService(Context.KEYGUARD_SERVICE))).newKeyguardLock("IN");
        lock.disableKeyguard();
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver();
        registerReceiver(screenStateReceiver, filter);
        super.onCreate();
    }
	
	/**
	 * LockScreenActivity uses this name to find the service in the running-services list.
	 */
	public String getName(){
	    return this.getClass().getCanonicalName();
	}
 
    @Override
    public void onDestroy(){
    	unregisterReceiver(screenStateReceiver);
    	lock.reenableKeyguard();
        super.onDestroy();
    }
}
