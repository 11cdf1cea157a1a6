package com.galmera.applauncher.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.galmera.applauncher.utils.Utility;

/**
 * Started by the restart alarm (Utility.setupRestartServiceAlarm) every 3 hours: starts
 * ProcessMonitorService again unless it is running, then stops itself.
 */
public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Utility.ServiceRunning, false)) {
			startService(new Intent(this, ProcessMonitorService.class));
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
