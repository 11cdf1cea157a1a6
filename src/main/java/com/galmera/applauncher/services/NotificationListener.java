/*
 * Listens for posted and removed status-bar notifications of apps accepted by
 * Utility.isNotificationPackages and mirrors them in the shared Utility.notificationList, newest
 * first, and as per-app notification counts in the database. A post replaces an older entry with
 * the same app and id, adds a count with special rules for WhatsApp and LINE, moves the app to the
 * front of recentPackages and broadcasts NOTIFICATION_LISTENER. A removal marks matching entries
 * read, deletes counts, clears an app's counts once all of its entries are read, and calls
 * clearNotificationExcept with the gallery package when the list is empty. An inner receiver,
 * registered for the service's lifetime, cancels notifications on request.
 */
package com.galmera.applauncher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.MessageInfo;
import com.galmera.applauncher.utils.Utility;

public class NotificationListener extends NotificationListenerService {

	/**
	 * Set in onCreate, so it is available only after the service has been created.
	 */
	SharedPreferences sharedPrefs;
	CancelNotificationReceiver cancelNotificationReceiver;
	/**
	 * Counts consecutive LINE posts since the last post from an app other than WhatsApp or LINE;
	 * WhatsApp posts leave it unchanged. Its parity decides which LINE posts are counted.
	 */
	int lineCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered in onCreate and unregistered in onDestroy, so cancel requests work only while
		// this service exists. From API 33 the not-exported flag keeps the receiver from
		// broadcasts of other apps; below it, the app's own signature permission does.
		cancelNotificationReceiver = new CancelNotificationReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.galmera.applauncher.ActionCancelNotification");
	    // register receiver that cancels notifications on request
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	    	registerReceiver(cancelNotificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	    else
	    	registerReceiver(cancelNotificationReceiver, intentFilter, "com.galmera.applauncher.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Pairs with the registration in onCreate; unregistering a receiver that was never
	    // registered would throw.
	    unregisterReceiver(cancelNotificationReceiver);
	}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Null posts and posts from apps that are not accepted are only logged.
		if (sbn != null && Utility.isNotificationPackages(this, sbn.getPackageName()))
		{
			if (sbn.getNotification() != null)
			{
			    // These extras only feed the log line below; the text is read as a CharSequence
			    // and converted to a String for logging.
			    Bundle extras = sbn.getNotification().extras;
			    String title = extras.getString("android.title");
			    CharSequence textChars = extras.getCharSequence("android.text");
			    String text = textChars != null ? textChars.toString() : null;
			    String sub_text = extras.getString("android.subText");
			    String summary_text = extras.getString("android.summaryText");
			    Log.d("Panda", "NotificationListener PostedID : getid = " + sbn.getId() + " title=" + title + " text=" + text + " sub_text=" + sub_text + " summary_text=" + summary_text);
		
			    for (int i = 0; i < Utility.notificationList.size(); i++)
			    {
			    	StatusBarNotification statusBN = Utility.notificationList.get(i).getStatusBarNotification();
			    	// A re-posted notification with the same app and id replaces its older entry instead
			    	// of adding a second one. LINE entries are kept, and only the first match is
			    	// removed.
			    	if (statusBN.getId() == sbn.getId() && statusBN.getPackageName().equals(sbn.getPackageName()) && !sbn.getPackageName().equals( "jp.naver.line.android"))
			    	{
			    		// The break right after the removal stops the loop before the shifted
			    		// indices are read.
			    		Utility.notificationList.remove(i);
			    		break;
			    	}
			    }
		    	AppInfoDataSource appInfoDataSource = new AppInfoDataSource(this);
		    	appInfoDataSource.open();
	    		// WhatsApp posts add a count only when they carry ticker text.
	    		if (sbn.getPackageName().equals("com.whatsapp"))
	    		{
    				if (sbn.getNotification().tickerText != null)
    					appInfoDataSource.insertNotification(sbn.getPackageName());
	    		}
	    		else if (sbn.getPackageName().equals("jp.naver.line.android"))
		    	{
	    			// LINE posts each message twice, so count only every other one
	    			lineCount++;
	    			// Odd values count: four LINE posts in a row give counts at 1 and 3, so two in
	    			// total. A post from another app resets the value to 0, so the next LINE post
	    			// counts again.
	    			if (lineCount % 2 == 1)
	    				appInfoDataSource.insertNotification(sbn.getPackageName());
		    	}
		    	else
		    	{
		    		lineCount = 0;
		    		appInfoDataSource.insertNotification(sbn.getPackageName());
		    	}
				appInfoDataSource.close();
		    	
			    MessageInfo messageInfo = new MessageInfo(sbn);
			    // Inserted at index 0, so the list runs newest first; the lookups above and in
			    // onNotificationRemoved go through it from the front.
			    Utility.notificationList.add(0, messageInfo);

				// Set Recent Packages
				String recentPackages = sharedPrefs.getString("recentPackages", "");
				// Moves the app to the front of recentPackages: "x;p;y;" for package p becomes
				// "p;x;y;".
				recentPackages = recentPackages.replace(sbn.getPackageName() + ";", "");
				recentPackages = sbn.getPackageName() +";" + recentPackages;
				sharedPrefs.edit().putString("recentPackages", recentPackages).commit();
			    
			    Intent intent = new Intent("com.galmera.applauncher.NOTIFICATION_LISTENER");
			    intent.putExtra("notification_event", "onNotificationPosted:" + sbn.getPackageName());
			    sendBroadcast(intent);
			}
		}
		else
		{
			Log.d("###", "NotificationListener PostedID Ignored");			
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (sbn != null)
		{
			// Only accepted apps are processed; removals from other apps send no broadcast.
			String packageName = sbn.getPackageName();
			if (Utility.isNotificationPackages(this, packageName))
			{
				// Mark the removed notification as read
			    boolean packageIsRead = true;
			    // Ends at 0 or 1, since the loop stops at the first entry of this app with the removed id.
			    // That many database records are deleted below.
			    int packageCount = 0;
			    for (int i = 0; i < Utility.notificationList.size(); i++)
			    {
			    	if (Utility.notificationList.get(i).getStatusBarNotification() != null
			    			&& Utility.notificationList.get(i).getStatusBarNotification().getId() == sbn.getId()
			    			&& Utility.notificationList.get(i).getStatusBarNotification().getPackageName().equals(packageName))
			    	{
			    		Utility.notificationList.get(i).setIsRead(true);
			    		packageCount++;
		    			
    					// For LINE, every LINE entry whose title equals the matched entry's title
    					// is also marked read; a null title marks nothing extra.
    					if (Utility.notificationList.get(i).getStatusBarNotification().getPackageName().equals("jp.naver.line.android"))
			    		{
			    			for (int j = 0; j < Utility.notificationList.size(); j++)
			    			{
			    				if (Utility.notificationList.get(j).getStatusBarNotification() != null)
			    				{
		    						if (Utility.notificationList.get(j).getStatusBarNotification().getPackageName().equals("jp.naver.line.android"))
		    						{
		    							// Index i is the matched entry and j walks all LINE
		    							// entries, including i itself.
		    							Bundle extra1=Utility.notificationList.get(i).getStatusBarNotification().getNotification().extras;
		    							Bundle extra2=Utility.notificationList.get(j).getStatusBarNotification().getNotification().extras;
		    							String title1 = extra1.getString("android.title");
		    							if (title1 != null && title1.equals(extra2.getString("android.title")))
		    								Utility.notificationList.get(j).setIsRead(true);
		    						}
			    				}
			    			}
			    		}
			    		break;
			    	}
			    }

			    // packageIsRead stays true only if every entry of this app left in the list is
			    // read; an app with no entries counts as read.
			    for (int i=0; i<Utility.notificationList.size(); i++)
			    {
			    	if (Utility.notificationList.get(i).getStatusBarNotification() != null)
			    		if (Utility.notificationList.get(i).getStatusBarNotification().getPackageName().equals(packageName))
			    			if (!Utility.notificationList.get(i).isRead())
			    				packageIsRead = false;
			    }
			    
			    // With packageCount 0 the loop below deletes nothing, although the database is
			    // still opened and closed.
			    if (!packageName.isEmpty())
			    {
			    	AppInfoDataSource appInfoDataSource = new AppInfoDataSource(this);
			    	appInfoDataSource.open();
	    			for (int i = 0; i < packageCount; i++)
	    				appInfoDataSource.deleteNotification(packageName);
			    	appInfoDataSource.close();
			    }
			    
			    // Clears this app's counts once none of its entries is unread, which can remove
			    // more than the single count deleted above.
			    if (packageIsRead)
			    {
			    	AppInfoDataSource appInfoDataSource = new AppInfoDataSource(this);
			    	appInfoDataSource.open();
			    	appInfoDataSource.clearNotification(packageName);
			    	appInfoDataSource.close();
			    }

			    // Entries are only marked read here and never removed, so the list is empty only
			    // if nothing has been posted or kept; gallery counts also come from
			    // MediaContentObserver rather than from this list.
			    if (Utility.notificationList.size() == 0)
			    {
					// Get Gallery Package
				    String galleryPackage = sharedPrefs.getString("galleryPackage", "");
			    	AppInfoDataSource appInfoDataSource = new AppInfoDataSource(this);
			    	appInfoDataSource.open();
			    	appInfoDataSource.clearNotificationExcept(galleryPackage);
			    	appInfoDataSource.close();
			    }
			
			    // Sent for every removal from an accepted app, even when no entry matched.
			    Intent intent = new Intent("com.galmera.applauncher.NOTIFICATION_LISTENER");
			    intent.putExtra("notification_event", "onNotificationRemoved:" + packageName);
			    sendBroadcast(intent);
			    
			}
		}
	}
	
	/**
	 * An inner class, so it can call cancelNotification on the enclosing service instance.
	 */
	class CancelNotificationReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if (action.equals("com.galmera.applauncher.ActionCancelNotification")) {
	        	// Before API 21 a notification is cancelled by package, tag and id, with the id
	        	// defaulting to 0 when absent; from API 21 on it is cancelled by its key.
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
	        	{
	        		String packageName = intent.getStringExtra("packageName");
	        		String tag = intent.getStringExtra("tag");
	        		int id = intent.getIntExtra("id", 0);
	        		Log.d("Panda", "NotificationListener Cancel = " + packageName + " " + tag + " " + id);
	        		NotificationListener.this.cancelNotification(packageName, tag, id);
	        	}
	        	else 
	        	{
	        		String key = intent.getStringExtra("key");
	        		Log.d("Panda", "NotificationListener Cancel = " + key);
        			NotificationListener.this.cancelNotification(key);
	        	}
	        }
	    }
	}

}
