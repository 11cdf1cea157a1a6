/*
 * The application object sets itself as a static instance when the process starts and clears the
 * ServiceRunning preference flag. If this package appears in the secure
 * enabled-notification-listeners setting, it registers a screen-action receiver, provided the
 * utility check also allows it. It also builds one analytics tracker on demand and shares it with
 * all callers.
 */
package com.galmera.applauncher;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galmera.applauncher.receivers.ScreenActionReceiver;
import com.galmera.applauncher.utils.Utility;

public class ProcessApp extends Application{

	private Tracker mTracker;
	
	/**
	 * Stays null until onCreate runs, so getInstance returns null before the application is
	 * created.
	 */
	private static Application instance;
	/**
	 * Static so that unRegScreenReceiver can find the receiver that regScreenReceiver created; it
	 * stays null when registration was skipped.
	 */
	private static ScreenActionReceiver screenActionReceiver;
	SharedPreferences sharedPrefs;
	
	
    public static Application getInstance() {
        return instance;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The flag is reset on each process start, and commit writes it synchronously before
		// anything below runs.
		sharedPrefs.edit().putBoolean(Utility.ServiceRunning, false).commit();
		
		boolean isNotificationListenerEnabled = false;
		String enabledNotificationListeners = Settings.Secure.getString(this.getContentResolver(),"enabled_notification_listeners");
		
		// notification listener service is enabled for this package
		if (enabledNotificationListeners != null && !enabledNotificationListeners.isEmpty()
				&& enabledNotificationListeners.contains(getPackageName())) {
			isNotificationListenerEnabled = true;
		}
		
		regScreenReceiver(isNotificationListenerEnabled);
		
	}
	
	public void regScreenReceiver(boolean isNotificationListenerEnabled) {
		
		// Both conditions must hold; otherwise no receiver is created and the static field stays
		// null.
		if (Utility.isScreenActionsNeeded() && isNotificationListenerEnabled) {
		    
			Log.d("Panda","registerScreenActionReceiver");
			
			screenActionReceiver = new ScreenActionReceiver();
			screenActionReceiver.registerScreenActionReceiver(this);
		}
		
	}
	
	public void unRegScreenReceiver() {
		
		// The null check covers the case where registration was skipped because a condition failed
		// at start-up.
		if (screenActionReceiver != null) {
		    
			Log.d("Panda","unregisterScreenActionReceiver");
			
			screenActionReceiver.unregisterScreenActionReceiver(this);
		}
		
	}
	
	
	@Override
	public void onTerminate() {
		
		// Android calls onTerminate only in emulated processes, so on devices this unregistration
		// path does not run.
		if (Utility.isScreenActionsNeeded()) {
		           
			unRegScreenReceiver();
		}
		
		super.onTerminate();
	}

	
	/**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
	synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so concurrent first calls still create exactly one tracker,
        // built from the global_tracker configuration.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
            // Automatic activity tracking is turned off, so screens are reported only where
            // callers send hits themselves.
            mTracker.enableAutoActivityTracking(false);
            
        }
        return mTracker;
    }
	
	
	
}
