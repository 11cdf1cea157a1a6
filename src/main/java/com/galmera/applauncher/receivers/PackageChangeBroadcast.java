/*
 * Keeps the launcher's app records in step with apps being installed and removed. For an added
 * package that is not already in the semicolon-separated recentPackages preference and not
 * excluded, it enables notifications for the package. If the database then has no record for it,
 * it puts the package at the front of recentPackages, also adds it to newPackages when no removal
 * time is stored, saves the name, date and version, and broadcasts appInfoAddEvent. An added
 * package can also become the file manager. For a removed package it strips the package from both
 * lists, records the removal time, deletes the app record and broadcasts appInfoRemoveEvent.
 */
package com.galmera.applauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.RemovedAppInfo;
import com.galmera.applauncher.utils.Utility;

public class PackageChangeBroadcast extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("Panda", "PackageChangeBroadcast = " + intent.getAction());
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
		{
			String packageAdded = Utility.getPackageName(intent);
			Log.d("Panda", "PackageChangeBroadcast - ACTION_PACKAGE_ADDED = " + packageAdded);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Each entry ends with ';', so prefixing ';' makes the check below match whole
			// entries: with "a;b;" the package "b" is found, but "a.b" is not.
			String recentPackages = sharedPrefs.getString("recentPackages", "");
			
			// Add notification packages
			if (!(";" + recentPackages).contains(";" + Utility.getPackageName(intent) + ";") && !Utility.isExcludedPackages(context, packageAdded))
			{
				// Runs before the database lookup, so notifications are enabled even for a package
				// that already has a record.
				Utility.addNotificationPackages(context, packageAdded);
				
				AppInfoDataSource appInfoDataSource = new AppInfoDataSource(context);
				appInfoDataSource.open();
				AppInfo appFind = appInfoDataSource.getAppInfo(packageAdded);
				// All steps below run only when the returned record has an empty package, so a
				// package that already has a record is neither re-listed nor re-broadcast.
				if (appFind.getAppPackage().isEmpty())
				{
					recentPackages = packageAdded +";" + recentPackages;
					sharedPrefs.edit().putString("recentPackages", recentPackages).commit();
					// A removal time of 0 means none was stored, so only such packages go into
					// newPackages; a reinstall after a recorded removal lands in recentPackages
					// only.
					long removedTime = appInfoDataSource.getRemovedAppInfo(packageAdded);
					if (removedTime == 0)
					{
						String newPackages = sharedPrefs.getString("newPackages", "");
						newPackages = packageAdded +";" + newPackages;
						sharedPrefs.edit().putString("newPackages", newPackages).commit();
					}
					AppInfo appInfo = new AppInfo(Utility.getAppName(context, packageAdded), packageAdded);
					appInfo.setAppDate(Utility.getAppDate(context, appInfo.getAppPackage()));
					appInfo.setAppVersion(Utility.getAppVersion(context, appInfo.getAppPackage()));
					appInfoDataSource.saveAppInfo(appInfo);
					Intent appInfoAddEventBroadcastIntent = new Intent("appInfoAddEvent");
					appInfoAddEventBroadcastIntent.putExtra("package", packageAdded);
					context.sendBroadcast(appInfoAddEventBroadcastIntent);
				}
				appInfoDataSource.close();
			}
			
			// Runs for every added package, including ones skipped above: while no file manager is
			// stored, a package found in the default list is saved as the file manager.
			String fileManagerPackage = sharedPrefs.getString("fileManagerPackage", "");
			if (fileManagerPackage.isEmpty())
			{
				for (int i=0; i<Utility.defaultFileManagerPackage.length; i++) 
				{
				    if (Utility.defaultFileManagerPackage[i].equals(packageAdded))
				    {
				    	sharedPrefs.edit().putString("fileManagerPackage", packageAdded).commit();
				    }
				}

			}
		}
		else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) 
		{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String packageRemoved = Utility.getPackageName(intent);
			Log.d("Panda", "PackageChangeBroadcast - ACTION_PACKAGE_REMOVED = " + packageRemoved);
			
			// Remove from recent and new package lists
			String recentPackages = sharedPrefs.getString("recentPackages", "");
			// Removes the whole "name;" entry, e.g. "a;b;c;" minus "b" gives "a;c;", while "a.b;" stays.
			recentPackages = (";" + recentPackages).replace(";" + packageRemoved + ";",";").substring(1);
			sharedPrefs.edit().putString("recentPackages", recentPackages).commit();
			String newPackages = sharedPrefs.getString("newPackages", "");
			newPackages = (";" + newPackages).replace(";" + packageRemoved + ";",";").substring(1);
			sharedPrefs.edit().putString("newPackages", newPackages).commit();
			
			AppInfoDataSource appInfoDataSource = new AppInfoDataSource(context);
			appInfoDataSource.open();
			// The removal time is saved before the record is deleted, so a later install of the
			// same package finds a nonzero time and skips newPackages.
			RemovedAppInfo removedAppInfo = new RemovedAppInfo(Utility.getPackageName(intent), System.currentTimeMillis());
			appInfoDataSource.saveRemovedAppInfo(removedAppInfo);
			appInfoDataSource.deleteAppInfo(Utility.getPackageName(intent));
			appInfoDataSource.close();
			
			Intent appInfoRemoveEventBroadcastIntent = new Intent("appInfoRemoveEvent");
			appInfoRemoveEventBroadcastIntent.putExtra("package", Utility.getPackageName(intent));
			context.sendBroadcast(appInfoRemoveEventBroadcastIntent);
		}

    }
}
