package com.galmera.applauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galmera.applauncher.utils.Utility;

/**
 * Registered at run time by ProcessApp, because the screen-on broadcast reaches no manifest
 * receiver. On screen on it asks the launcher bar to refresh.
 */
public class ScreenActionReceiver extends BroadcastReceiver {

	private boolean registered = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(Utility.screenOnBroadcastEvent));
		}
	}

	public void registerScreenActionReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(this, intentFilter);
		registered = true;
	}

	// ProcessApp may call this twice on the same receiver; the second call does nothing.
	public void unregisterScreenActionReceiver(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}
}
