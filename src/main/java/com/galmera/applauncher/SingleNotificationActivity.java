/*
 * Opened with a "packageName" extra, this activity scans the shared Utility.notificationList for
 * every notification from that package. For each one it fires the notification's content intent
 * and broadcasts a cancel request that identifies it by tag and id before Lollipop, or by key from
 * Lollipop on. It then restarts ProcessMonitorService on a background thread and finishes.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galmera.applauncher.services.ProcessMonitorService;
import com.galmera.applauncher.utils.MessageInfo;
import com.galmera.applauncher.utils.Utility;

public class SingleNotificationActivity extends Activity{
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;

		
		Intent intent = getIntent();
		if (intent != null) {
			String packageName = intent.getStringExtra("packageName");
			
			// The loop does not stop at the first match, so every stored notification from the
			// package is opened and cancelled.
			for(int i = 0; i < Utility.notificationList.size(); i++) {
				MessageInfo msgInfo = Utility.notificationList.get(i);
				if (msgInfo.getStatusBarNotification().getPackageName().equals(packageName)) {
					Notification n = msgInfo.getStatusBarNotification().getNotification();
					PendingIntent pendingIntent  = n.contentIntent;
					if (pendingIntent != null) {
						try {
                            Intent pending = new Intent();
                            // An empty fill-in Intent is passed, so the PendingIntent is sent with
                            // the extras it already holds.
                            pendingIntent.send(SingleNotificationActivity.this, 0, pending);
                            
                            // StatusBarNotification keys are only used from Lollipop on; before
                            // that the cancel request is identified by package, tag and id.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            					
                            	String tag = msgInfo.getStatusBarNotification().getTag();
                            	int _id = msgInfo.getStatusBarNotification().getId();
                            	
                            	Intent intentAction = new Intent("com.galmera.applauncher.ActionCancelNotification");
						        intentAction.putExtra("packageName", packageName);
						        intentAction.putExtra("tag", tag);
						        intentAction.putExtra("id", _id);
						        sendBroadcast(intentAction);
            				
            				
            				} else {
            
            					String key = msgInfo.getStatusBarNotification().getKey();
                            	
                            	Intent intentAction = new Intent("com.galmera.applauncher.ActionCancelNotification");
						        intentAction.putExtra("key", key);
						        sendBroadcast(intentAction);
            				}
                            
						} catch (PendingIntent.CanceledException e) {
						    e.printStackTrace();
						}
					}
				}	
			}

		}
		// Runs whether or not the intent or any matching notification was present, so the service
		// is always restarted.
		restartNotification();
	}
	
	
	private void restartNotification() {

		final Intent processIntent = new Intent(activity,ProcessMonitorService.class);


		// The stop, sleep and start happen off the main thread, so the Utility.updateInterval
		// pause does not block the UI.
		new Thread() {
			@Override
			public void run() {
				activity.stopService(processIntent);

				try {
					// Thread.sleep takes milliseconds, so updateInterval sets how long the service
					// stays stopped before it is started again.
					Thread.sleep(Utility.updateInterval);
				} 
				catch (InterruptedException ex) {
                    finish();
					ex.printStackTrace();
				}

				activity.startService(processIntent);
				finish();
			}
		}.start();
	}

}
