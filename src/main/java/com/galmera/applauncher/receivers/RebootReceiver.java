/*
 * On any broadcast it receives, it first calls Utility.setupRestartServiceAlarm and then starts
 * ProcessMonitorService.
 */
package com.galmera.applauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmera.applauncher.services.ProcessMonitorService;
import com.galmera.applauncher.utils.Utility;

public class RebootReceiver extends BroadcastReceiver {
	public RebootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set the alarm here.
		 Utility.setupRestartServiceAlarm(context);
		 // Started after the alarm is set up, so the alarm exists even if starting the service
		 // fails.
		 Intent serviceIntent = new Intent(context, ProcessMonitorService.class);
		 context.startService(serviceIntent);
	}
}
