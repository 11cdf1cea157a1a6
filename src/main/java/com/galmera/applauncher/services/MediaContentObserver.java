/*
 * Reacts to media content changes by checking whether the newest picture or video ID is larger
 * than the ID stored under latestMediaID. When it is, it adds a notification count for the gallery
 * app, moves that app to the front of recentPackages, broadcasts mediaBroadcastEvent and saves the
 * new ID. Pictures and videos share one stored ID. The picture check runs first and may save its
 * ID, and the video check then compares against that new value.
 */
package com.galmera.applauncher.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.Utility;

public class MediaContentObserver extends ContentObserver {

	/**
	 * Used for preferences, the database and sending broadcasts.
	 */
	Context context;
	public MediaContentObserver(Context context) {
		// The no-argument Handler binds to the looper of the constructing thread, so the observer
		// must be built on a thread that has a looper, and onChange runs there.
		super(new Handler());
		this.context = context;
	}
	@Override
	public void onChange(boolean selfChange) {
	    super.onChange(selfChange);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

	    // Get Gallery Package
	    String galleryPackage = sharedPrefs.getString("galleryPackage", "");
	    // Get Previous Media ID
	    String previousMediaID = sharedPrefs.getString("latestMediaID", "");
	    // Get Latest Media ID
	    String latestMediaID = Utility.getRecentPictureID(context);

	    // IDs compare as numbers: a longer ID is the larger. An empty stored ID makes any non-empty
	    // latest ID count as new.
	    if (latestMediaID.length() > previousMediaID.length() || latestMediaID.length() == previousMediaID.length() && latestMediaID.compareTo(previousMediaID) > 0)
	    {
			AppInfoDataSource appInfoDataSource = new AppInfoDataSource(context);
			appInfoDataSource.open();
			// The count is inserted under galleryPackage whether or not a gallery app is set.
			appInfoDataSource.insertNotification(galleryPackage);
			appInfoDataSource.close();
			// With no gallery app set, the recent list is left as it is.
			if (!galleryPackage.isEmpty())
			{
				String recentPackages = sharedPrefs.getString("recentPackages", "");
				// Removing "pkg;" before prepending keeps a single entry and moves it to the
				// front: "a;g;b;" with gallery g becomes "g;a;b;".
				recentPackages = recentPackages.replace(galleryPackage + ";", "");
				recentPackages = galleryPackage +";" + recentPackages;
				sharedPrefs.edit().putString("recentPackages", recentPackages).commit();
			}
		    Intent intent = new Intent("mediaBroadcastEvent");
		    intent.putExtra("notification_event", "onNotificationPosted:" + galleryPackage);
		    context.sendBroadcast(intent);
	        Log.d("Panda", "latestMediaID = " + latestMediaID);

		    // Save Latest Media ID
		    sharedPrefs.edit().putString("latestMediaID", latestMediaID).commit();
	    }
	    
	    // Get Previous Media ID
	    previousMediaID = sharedPrefs.getString("latestMediaID", "");
	    // Get Latest Media ID
	    latestMediaID = Utility.getRecentVideoID(context);
	    
	    // The picture step may have just saved its ID, so a video counts only if its ID beats both
	    // the old stored ID and the newest picture ID; for example, with stored 90, picture 95 and
	    // video 93, the picture is counted and the video is not.
	    if (latestMediaID.length() > previousMediaID.length() || latestMediaID.length() == previousMediaID.length() && latestMediaID.compareTo(previousMediaID) > 0)
	    {
			AppInfoDataSource appInfoDataSource = new AppInfoDataSource(context);
			appInfoDataSource.open();
			appInfoDataSource.insertNotification(galleryPackage);
			appInfoDataSource.close();
			if (!galleryPackage.isEmpty())
			{
				String recentPackages = sharedPrefs.getString("recentPackages", "");
				recentPackages = recentPackages.replace(galleryPackage + ";", "");
				recentPackages = galleryPackage +";" + recentPackages;
				sharedPrefs.edit().putString("recentPackages", recentPackages).commit();
			}
		    Intent intent = new Intent("mediaBroadcastEvent");
		    intent.putExtra("notification_event", "onNotificationPosted:" + galleryPackage);
		    context.sendBroadcast(intent);
	        Log.d("Panda", "latestMediaID = " + latestMediaID);

		    // Save Latest Media ID
		    sharedPrefs.edit().putString("latestMediaID", latestMediaID).commit();
	    }
    }
}
