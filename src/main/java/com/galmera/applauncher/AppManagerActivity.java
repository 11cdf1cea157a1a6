/*
 * Shows the installed apps kept in a local store as a list that can be sorted by name, size or
 * date, with a footer giving the app count and total size. Ticked rows can be uninstalled one
 * after another or backed up, and tapping a row opens a detail dialog that can itself ask for an
 * uninstall. appInfoList is the shared model: the adapter draws it, the sort headers reorder it in
 * place, worker threads fill in icons and sizes, and uninstall results remove entries from it. The
 * selection lives both as a checked flag on each AppInfo and as the package list selectedPackages,
 * and the handlers below change both. Sizes come from a reflective PackageManager query whose
 * callbacks are counted to decide when to redraw the footer.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.Utility;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppManagerActivity extends Activity {

	private PackageManager packageManager;
	private AppInfoDataSource appInfoDataSource;
	/**
	 * The model behind the list; the receiver replaces it whole, so code that runs later must read
	 * the field again rather than keep a reference to it.
	 */
	private List<AppInfo> appInfoList;
	private ListView listViewAppManager;
	private AppManagerAdapter appManagerAdapter;
	private TextView sortNameTextView, sortSizeTextView, sortDateTextView, appInfoTextview;
	private Button uninstallButton, backupButton;
	private CheckBox allCheckbox;
	private BroadcastReceiver appInfoReceiver;
	
	/**
	 * The three request codes route onActivityResult: 100 for the batch uninstall of ticked apps,
	 * 101 for the detail dialog, 102 for an uninstall that the dialog asked for.
	 */
	private int uninstallRequestCode = 100;
	private int appInfoRequestCode = 101;
	private int detailUninstallRequestCode = 102;
	/**
	 * Holds the package named by the detail dialog between launching the uninstaller and getting
	 * its result, then goes back to empty.
	 */
	private String uninstallingPackage = "";
	
	/**
	 * Packages in the order they were ticked; the head is the one the batch uninstaller is
	 * currently handling.
	 */
	private List<String> selectedPackages;
	private int screenWidth = 0;
	private int animationPosition = -1;
	/**
	 * Counts size callbacks since the last refreshAppSizes; the footer is recomputed when it
	 * reaches the list size.
	 */
	private int sizeRefreshNumber = 0;
	
	/**
	 * 0 sorts by name, 1 by size, 2 by date, matching the branches of compareAppsList.
	 */
	private int comparisonID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);
		
		packageManager = getPackageManager();
		appInfoDataSource = new AppInfoDataSource(this);
		// Must be open before getAppInfoList below and stays open until onDestroy.
		appInfoDataSource.open();
		
		screenWidth = getScreenWidth(this);
		selectedPackages = new ArrayList<String>();
		
		uninstallButton = (Button) findViewById(R.id.uninstall_button);
		backupButton = (Button) findViewById(R.id.backup_button);
		appInfoTextview = (TextView) findViewById(R.id.app_info_textview);
		allCheckbox = (CheckBox) findViewById(R.id.all_checkbox);
		sortNameTextView = (TextView) findViewById(R.id.sort_name_textView);
		sortNameTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each header sets the sort id, sorts the list in place and redraws; the chosen id
				// is kept for later reloads.
				comparisonID = 0;
				compareAppsList(comparisonID);
				appManagerAdapter.notifyDataSetChanged();
			}
		});
		
		sortSizeTextView = (TextView) findViewById(R.id.sort_size_textView);
		sortSizeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comparisonID = 1;
				compareAppsList(comparisonID);
				appManagerAdapter.notifyDataSetChanged();
			}
		});
		
		sortDateTextView = (TextView) findViewById(R.id.sort_date_textView);
		sortDateTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comparisonID = 2;
				compareAppsList(comparisonID);
				appManagerAdapter.notifyDataSetChanged();
			}
		});
		
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the head of the selection is sent to the uninstaller here; onActivityResult
				// launches the rest one by one.
				if (selectedPackages.size() > 0) {
					Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
			    	intent.setData(Uri.parse("package:" + selectedPackages.get(0)));
			    	// Makes the system uninstaller return RESULT_OK or another code to
			    	// onActivityResult instead of finishing silently.
			    	intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
					startActivityForResult(intent, uninstallRequestCode);
				}
			}
		});
		
		backupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedPackages.size() > 0) {
					// Joins the packages with a trailing separator, e.g. "a.b" and "c.d" give
					// "a.b;c.d;", which the dialog gets as the "packages" extra.
					String appPackages = "";
			    	for (String packName : selectedPackages) {
			    		appPackages += packName + ";";
			    	}
					// The backup call comes before the dialog is started.
					Utility.backupApk(AppManagerActivity.this, selectedPackages);
			    	
					Intent intent = new Intent(AppManagerActivity.this, DialogBackupInfo.class);
					intent.putExtra("packages", appPackages);
					startActivity(intent);
				}
			}
		});
			
		listViewAppManager = (ListView) findViewById(R.id.app_manager_listview);
		appInfoList = appInfoDataSource.getAppInfoList();
		// Sorting before the adapter exists works because compareAppsList touches only the list
		// and the header views.
		compareAppsList(comparisonID);
		refreshAppIcons();
		refreshAppSizes();
		
		appManagerAdapter = new AppManagerAdapter();
		listViewAppManager.setAdapter(appManagerAdapter);
		
		// Register apps receiver
		registerAppsReceiver();
		
		// With an empty selection this hides the all-checkbox, sets plain button labels and fills
		// the footer.
		refreshUninstallButton(selectedPackages.size());
		
		listViewAppManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the sorted list, which is the same order the adapter draws.
				launchAppInfoDialog(appInfoList.get(position).getAppPackage());
			}
		});
		
		// This box is shown only while something is ticked, and a click clears every tick and the
		// whole selection.
		allCheckbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < appInfoList.size(); i++) {
					appInfoList.get(i).setChecked(false);
				}
				
				appManagerAdapter.notifyDataSetChanged();
				selectedPackages = new ArrayList<String>();
				refreshUninstallButton(0);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(appInfoReceiver);
		appInfoDataSource.close();
	}
	
	void refreshAppIcons() {
		// A copy, so a sort or an uninstall on the main thread does not change the list under the loop.
		final List<AppInfo> appInfos = new ArrayList<AppInfo>(appInfoList);
		new Thread(){
			@Override
			public void run() {
				for (AppInfo appInfo : appInfos) {
					try {
						// Entries with an empty package or an icon already loaded are skipped; a
						// package that no longer exists is logged and the loop goes on. Icons set
						// here appear on the next redraw, such as the delayed one in onResume.
						if (!appInfo.getAppPackage().isEmpty() && appInfo.getAppIcon() == null) {
							Drawable icon = getPackageManager().getApplicationIcon(appInfo.getAppPackage());
							appInfo.setAppIcon(icon);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The package just handled is the head of the selection. On success it leaves the store
		// and the list; otherwise it is only unticked. Either way it leaves the selection and the
		// next one is launched, so three ticked apps give three uninstaller screens in turn.
		if (requestCode == uninstallRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				appInfoDataSource.deleteAppInfo(selectedPackages.get(0));
				for (int i = 0; i < appInfoList.size(); i++) {
					if (appInfoList.get(i).getAppPackage().equals(selectedPackages.get(0))) {
						appInfoList.remove(i);
						break;
					}
				}
			} else {
				for (int i = 0; i < appInfoList.size(); i++) {
					if (appInfoList.get(i).getAppPackage().equals(selectedPackages.get(0))) {
						appInfoList.get(i).setChecked(false);
						break;
					}
				}
			}
			
			appManagerAdapter.notifyDataSetChanged();
			// Removes by value, that is the first entry equal to the head.
			selectedPackages.remove(selectedPackages.get(0));
			if (selectedPackages.size() > 0) {
				Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
		    	intent.setData(Uri.parse("package:" + selectedPackages.get(0)));
		    	intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				startActivityForResult(intent, uninstallRequestCode);
			}
			
			refreshUninstallButton(selectedPackages.size());
		}
		
		// Result of an uninstall started from the detail dialog: on success the package leaves the
		// store, the list and, if it was ticked, the selection.
		if (requestCode == detailUninstallRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				appInfoDataSource.deleteAppInfo(uninstallingPackage);
				for (int i = 0; i < appInfoList.size(); i++) {
					if (appInfoList.get(i).getAppPackage().equals(uninstallingPackage)) {
						appInfoList.remove(i);
						break;
					}
				}
				
				for (int i = 0; i < selectedPackages.size(); i++) {
					if (selectedPackages.get(i).equals(uninstallingPackage)) {
						selectedPackages.remove(i);
						break;
					}
				}
				
				appManagerAdapter.notifyDataSetChanged();
			}
			
			uninstallingPackage = "";
			refreshUninstallButton(selectedPackages.size());
		}
		
		// On RESULT_OK the dialog is expected to return an "uninstall" extra holding a package; an
		// empty value means no uninstall was asked for.
		if (requestCode == appInfoRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				uninstallingPackage = data.getStringExtra("uninstall");
				if (!uninstallingPackage.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
			    	intent.setData(Uri.parse("package:" + uninstallingPackage));
			    	intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
					startActivityForResult(intent, detailUninstallRequestCode);
				}
			}
		}
	}
	
	/**
	 * Returns the default display's width in pixels.
	 */
	public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}
	
	private void registerAppsReceiver() {
		IntentFilter filter = new IntentFilter();
		// A custom action, matched by name when another component broadcasts it.
		filter.addAction("appInfoAddEvent");
		
		appInfoReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads the whole list from storage, whose sizes are not known yet, and sorts it
				// by name with the name header marked, whatever sort was chosen; icons and sizes are
				// then fetched again.
				appInfoList = appInfoDataSource.getAppInfoList();
				comparisonID = 0;
				compareAppsList(comparisonID);
				appManagerAdapter.notifyDataSetChanged();
				
				refreshAppIcons();
				refreshAppSizes();
			}
		};
		registerReceiver(appInfoReceiver, filter);
	}
	
	/**
	 * Asks PackageManager for a package's storage sizes through reflection and returns at once;
	 * the answer arrives later in a PkgSizeObserver. Above Jelly Bean the overload that also takes
	 * a user id is used.
	 */
	private void getAppSize(PackageManager pm, String packname) { 
		
		int sdk = Build.VERSION.SDK_INT;
		
		try { 
			
			if(sdk > Build.VERSION_CODES.JELLY_BEAN) {
				Method myUserId = UserHandle.class.getDeclaredMethod("myUserId");
				// myUserId is static, so the receiver passed to invoke is ignored.
				int userID = (Integer)myUserId.invoke(pm);
				Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class); 
				getPackageSizeInfo.invoke(pm, packname,userID, new PkgSizeObserver()); 
			} else {
				Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class); 
				getPackageSizeInfo.invoke(pm, packname, new PkgSizeObserver()); 
			}
			
		} catch (Exception e) { 
			// On any failure no callback comes for this package.
			Log.e("Panda", "NoSuchMethodException");
			e.printStackTrace(); 
		} 
	} 

	public class PkgSizeObserver extends IPackageStatsObserver.Stub{ 
		@Override 
		public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException { 
			
			long cachesize = pStats.cacheSize;
			long datasize = pStats.dataSize;
			long codesize = pStats.codeSize;
			// The shown size adds cache, data and code, e.g. 2 MB + 5 MB + 10 MB gives 17 MB.
			final long totalsize = cachesize + datasize + codesize;
			
			// Callbacks arrive on binder threads; the list, the counter and the footer are only
			// touched on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateAppSize(pStats.packageName, totalsize);
					
					Log.d("Panda", "pStats.cacheSize = " + pStats.cacheSize );
					Log.d("Panda", pStats.packageName + " = " + totalsize );
					
					// With 40 apps listed, the footer is recomputed on the 40th callback.
					sizeRefreshNumber++;
					Log.d("Panda", "sizeRefreshNumber = " + sizeRefreshNumber);
					
					if (sizeRefreshNumber == appInfoList.size()) {
						refreshTotalAppInfo();
					}
				}
			});
		}
	}
	
	/**
	 * Linear search by package; only the first match is set, and a package no longer in the list
	 * is ignored.
	 */
	private void updateAppSize(String packageName, long size) {
		for (int i = 0; i < appInfoList.size(); i++) {
			if (appInfoList.get(i).getAppPackage().equals(packageName)) {
				appInfoList.get(i).setAppSize(size);
				break;
			}
		}
	}
	
	private void refreshAppSizes() {
		// Reset before a new batch so callbacks are counted from zero.
		sizeRefreshNumber = 0;
		// A copy, as in refreshAppIcons.
		final List<AppInfo> appInfos = new ArrayList<AppInfo>(appInfoList);
		
		new Thread(){
			@Override
			public void run() {
				for (int i = 0; i < appInfos.size(); i++) {
					// A size of 0 marks a size not fetched yet, and only those packages are
					// queried.
					if (appInfos.get(i).getAppSize() == 0) {
						getAppSize(packageManager, appInfos.get(i).getAppPackage());
					}
				}
			}
		}.start();
	}
	
	/**
	 * Sends the matching entry's fields to the dialog as extras; if no entry matches, nothing is
	 * started.
	 */
	public void launchAppInfoDialog(String packageName) {
		for (int i = 0; i < appInfoList.size(); i++) {
			if (appInfoList.get(i).getAppPackage().equals(packageName)) {
				Intent intentApp = new Intent(AppManagerActivity.this, DialogAppInfo.class);
				intentApp.putExtra("name", appInfoList.get(i).getAppName());
				intentApp.putExtra("version", appInfoList.get(i).getAppVersion());
				intentApp.putExtra("date", appInfoList.get(i).getAppDate());
				intentApp.putExtra("size", appInfoList.get(i).getAppSize());
				intentApp.putExtra("package", packageName);
				startActivityForResult(intentApp, appInfoRequestCode);
				break;
			}
		}
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolderAppManager
	{
		ImageView appIconImageView;
		TextView appTitleTextView, appSizeTextView, appDateTextView;
		CheckBox appCheckbox;
	}
	
	public class AppManagerAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return appInfoList.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return appInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolderAppManager holder;
			// Rows are inflated only when the list has no recycled view to offer.
			if (convertView == null)
			{
				holder = new ViewHolderAppManager();
				LayoutInflater inflater =  (LayoutInflater)
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_apps_detail, parent, false);
				
				holder.appTitleTextView = (TextView) convertView.findViewById(R.id.app_title_textview);
				holder.appDateTextView = (TextView) convertView.findViewById(R.id.app_date_textview);
				holder.appSizeTextView = (TextView) convertView.findViewById(R.id.app_size_textview);
				holder.appIconImageView = (ImageView) convertView.findViewById(R.id.app_icon_imageView);
				holder.appCheckbox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
				convertView.setTag(holder);
			}
			else
			{	
				holder =  (ViewHolderAppManager)convertView.getTag();	
			}
			
			final AppInfo appInfo = appInfoList.get(position);
			holder.appTitleTextView.setText(appInfo.getAppName());
			holder.appSizeTextView.setText(Utility.formatSize(appInfo.getAppSize()));
			holder.appDateTextView.setText(Utility.formatDate(AppManagerActivity.this, appInfo.getAppDate()));
			// A row without an icon starts its own background load, whose completion redraws the
			// list; each such bind starts another task.
			if (appInfo.getAppIcon() != null) {
				holder.appIconImageView.setImageDrawable(appInfo.getAppIcon());
			} else {
				AppManagerIconTask appIconTask =new AppManagerIconTask(position);
				appIconTask.execute();
			}
			
			// Set from the model on every bind because a recycled row still shows the previous
			// entry's tick.
			holder.appCheckbox.setChecked(appInfo.isChecked());

			// The listener is replaced on each bind so it acts on the entry now shown; it reads
			// the box after the click has toggled it.
			holder.appCheckbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					appInfo.setChecked(holder.appCheckbox.isChecked());
					if (appInfo.isChecked()) {
						// Appended at the end, so the batch uninstall follows the order of
						// ticking.
						selectedPackages.add(appInfo.getAppPackage());
					} else {
						selectedPackages.remove(appInfo.getAppPackage());
					}
					
					refreshUninstallButton(selectedPackages.size());
				}
			});
			
			return convertView;
		}
		
	}
	
	public class AppManagerIconTask extends AsyncTask<Void, String, String>{

		// The entry is taken at the bind, so a later sort or removal cannot move the icon to
		// another row.
		private AppInfo appInfo;
		
		public AppManagerIconTask (int position){
			this.appInfo = appInfoList.get(position);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			try {
				Drawable icon = getPackageManager()
						.getApplicationIcon(appInfo.getAppPackage());
				appInfo.setAppIcon(icon);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, where the adapter may be notified. A failed load redraws
			// nothing, as the redraw would start the same load again without end.
			if (appInfo.getAppIcon() != null)
				appManagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * With a selection of 3 the buttons read their label followed by " (3)" and the all-checkbox
	 * is shown ticked; with none it is hidden. The footer is refreshed in both cases.
	 */
	private void refreshUninstallButton(int selectedNumber) {
		if (selectedNumber > 0) {
			uninstallButton.setText(getString(R.string.uninstall) + " (" + selectedNumber + ")");
			backupButton.setText(getString(R.string.backup) + " (" + selectedNumber + ")");
			allCheckbox.setChecked(true);
			allCheckbox.setVisibility(View.VISIBLE);
		} else {
			allCheckbox.setChecked(false);
			allCheckbox.setVisibility(View.GONE);
			uninstallButton.setText(getString(R.string.uninstall));
			backupButton.setText(getString(R.string.backup));
		}
		
		refreshTotalAppInfo();
	}
	
	/**
	 * Sums sizes, counting 0 for any not fetched yet, removes spaces from the formatted total and
	 * puts the app count and that text into the app_info format string.
	 */
	private void refreshTotalAppInfo() {
		long totalAppSize = 0;
		for (AppInfo appInfo : appInfoList) {
			totalAppSize += appInfo.getAppSize();
		}
		String sizeUnit = Utility.formatSize(totalAppSize).replace(" ", "");
		Log.d("Panda", "sizeUnit = " + sizeUnit);
		String infoText = String.format(getResources().getString(R.string.app_info), appInfoList.size(), sizeUnit + " ");
		appInfoTextview.setText(infoText);
	}
	
	// Largest first
	private Comparator<AppInfo> appSizeComparator = new Comparator<AppInfo>() {

		@Override
		public int compare(AppInfo obj1, AppInfo obj2) {
			// Swapping the arguments gives descending order, e.g. sizes 5 and 9 put 9 first.
			return Long.compare(obj2.getAppSize(), obj1.getAppSize());
		}
	};
	
	// Newest first
	private Comparator<AppInfo> appDateComparator = new Comparator<AppInfo>() {

		@Override
		public int compare(AppInfo obj1, AppInfo obj2) {
			return Long.compare(obj2.getAppDate(), obj1.getAppDate());
		}
	};
	
	/**
	 * All three headers are first reset to plain grey; the branch for the chosen id then sorts and
	 * marks its header bold. An id outside 0 to 2 leaves the order unchanged and every header
	 * plain.
	 */
	private void compareAppsList(int comparisonID) {
		sortNameTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		sortNameTextView.setTextColor(getResources().getColor(R.color.darkGrayColor));
		sortSizeTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		sortSizeTextView.setTextColor(getResources().getColor(R.color.darkGrayColor));
		sortDateTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		sortDateTextView.setTextColor(getResources().getColor(R.color.darkGrayColor));
		
		if (comparisonID == 0) {
			// Compares upper-cased compare strings with a collator for Locale.CHINA, so letter
			// case does not affect the order and equal keys keep their relative order.
			final Collator chinaCollator = Collator.getInstance(Locale.CHINA);
			Collections.sort(appInfoList, new Comparator<AppInfo>() {

				@Override
				public int compare(AppInfo lhs, AppInfo rhs) {
					return chinaCollator.compare(lhs.getCompareString().toUpperCase(), rhs.getCompareString().toUpperCase());
				}
			});
				
			sortNameTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			sortNameTextView.setTextColor(getResources().getColor(R.color.sortby));
		} 
		
		if (comparisonID == 1) {
			Collections.sort(appInfoList, appSizeComparator);
			sortSizeTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			sortSizeTextView.setTextColor(getResources().getColor(R.color.sortby));
		}
		
		if (comparisonID == 2) {
			Collections.sort(appInfoList, appDateComparator);
			sortDateTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			sortDateTextView.setTextColor(getResources().getColor(R.color.sortby));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.apps_gift_menu, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the exit uses these slide animations.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A second after each resume the list is redrawn so icons and sizes filled in by worker
		// threads since the last draw become visible.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				appManagerAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}
}
