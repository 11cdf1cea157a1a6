/*
 * Moves the headphones entry to the front of the saved recent-packages list and broadcasts
 * "musicActivityBroadcastEvent". It then shows a dialog listing the music apps from
 * AppInfoDataSource, and picking one launches that package. Cancelling the dialog ends the
 * activity.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.SimpleArrayAdapterWithIcon;
import com.galmera.applauncher.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String recentPackages = sharedPrefs.getString("recentPackages", "");
		// remove music setting
		recentPackages = recentPackages.replace("com.galmera.applauncher.headphones;", "");
		recentPackages = "com.galmera.applauncher.headphones;" + recentPackages;
		//set music setting at top 
		sharedPrefs.edit().putString("recentPackages", recentPackages).commit();


		Intent musicActivityEvent = new Intent("musicActivityBroadcastEvent");
		// The broadcast is sent only after the reordered list is committed, so receivers that
		// reread the preference see the new order.
		sendBroadcast(musicActivityEvent);

		popMusicAppsMenu();
	}

	private void popMusicAppsMenu() {
		final List<String> appItems = new ArrayList<String>(); 

		AppInfoDataSource appInfoDataSource = new AppInfoDataSource(this);
		// The data source is opened only for the single query and closed before the list is used,
		// so the dialog works from the returned list alone.
		appInfoDataSource.open();

		final List<AppInfo> appInfoList = appInfoDataSource.getMusicAppList(this);

		appInfoDataSource.close();

		for (AppInfo appInfo: appInfoList) {
			// Each row is "package;name" in the same order as appInfoList, so the click index
			// selects the matching AppInfo.
			appItems.add(appInfo.getAppPackage() + ";" + appInfo.getAppName());
		}

		ListAdapter adapter = 
				new SimpleArrayAdapterWithIcon(this, appItems);  

		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.select_player))
		.setAdapter(adapter, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Selecting an app launches it but does not call finish here; only cancelling
				// closes this activity.
				Utility.launchPackage(MusicActivity.this, appInfoList.get(item).getAppPackage());
			}
		}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				})
				.show();

	}


}
