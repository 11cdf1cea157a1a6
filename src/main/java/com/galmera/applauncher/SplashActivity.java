package com.galmera.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galmera.applauncher.utils.Utility;

public class SplashActivity extends Activity {
	SharedPreferences sharedPrefs;
	// Splash screen timer
	long SPLASH_TIME_OUT = 1250;
	// Kept so the pending hand-on is dropped when the splash is left before the timer fires.
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// After 1250 ms, MainActivity opens only if initialization is done and activation
		// succeeded; otherwise the activation screen opens. Finishing keeps Back from returning
		// here.
		handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over
				
				if (sharedPrefs.getBoolean("appInitialization", false) && Utility.isPandaActivated(SplashActivity.this)) {
					Intent i = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(i);
				}
				else {

					Intent i = new Intent(SplashActivity.this, ActivatePandaActivity.class);
					startActivity(i);
				}
				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);

		PackageInfo info;
		try {
			// Runs at once while the timer waits; e.g. versionName "2.1" shows as "V 2.1".
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			TextView text = (TextView) findViewById(R.id.textview_version);
			text.setText("V "+version);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

}
