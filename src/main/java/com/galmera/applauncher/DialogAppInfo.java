/*
 * Shows the name, version, install date, size, package and icon of one app, all passed in as
 * intent extras, and offers buttons to open, uninstall, back up or show system details for it. The
 * uninstall, backup and details buttons end the screen with RESULT_OK and an "uninstall" extra.
 * Uninstall puts the package there and the other two put an empty string, so the calling activity
 * can tell the uninstall request apart. When the size extra is missing or zero, the size is
 * fetched through a reflective package-manager call. The observer's callback later overwrites the
 * size text.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.applauncher.utils.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DialogAppInfo extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_app_info);
		getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
		
		Intent i = getIntent();
		
		String appName = i.getStringExtra("name");
		final String appPackage = i.getStringExtra("package");
		String appVersion = i.getStringExtra("version");
		// A missing "size" extra gives 0, which is the value that triggers the reflective size
		// lookup at the end of onCreate.
		long appSize = i.getLongExtra("size", 0);
		long appDate = i.getLongExtra("date", 0);
		
		// app icon
		try {
			Drawable appIcon = getPackageManager().getApplicationIcon(appPackage);
            ImageView appIconImageView = (ImageView) findViewById(R.id.app_icon_imageView);
            appIconImageView.setImageDrawable(appIcon);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		
		String formattedDate = Utility.formatDate(DialogAppInfo.this, appDate);
		String formattedSize = Utility.formatSize(appSize);
		
		TextView nameText = (TextView)findViewById(R.id.app_name_textView);
		TextView versionText = (TextView)findViewById(R.id.app_version_textView);
		TextView dateText = (TextView)findViewById(R.id.app_date_textView);
		TextView sizeText = (TextView)findViewById(R.id.app_size_textView);
		TextView packageText = (TextView)findViewById(R.id.app_package_textView);
		
		nameText.setText(appName);
		versionText.setText(appVersion);
		sizeText.setText(formattedSize);
		dateText.setText(formattedDate);
		packageText.setText(appPackage);
		
		Button openAppBtn = (Button)findViewById(R.id.open_button);
		openAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.launchPackage(DialogAppInfo.this, appPackage);
				
				DialogAppInfo.this.finish();
			}
		});
		
		Button uninstallBtn = (Button)findViewById(R.id.uninstall_button);
		uninstallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// The package under "uninstall" is the only result that carries a non-empty value;
				// the backup and details buttons send "" under the same key.
				returnIntent.putExtra("uninstall",appPackage);
				setResult(RESULT_OK,returnIntent);
				DialogAppInfo.this.finish();
			}
		});
		
		
		Button backupBtn = (Button)findViewById(R.id.backup_button);

		backupBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			    List<String> packages = new ArrayList<String>();
			    
			    packages.add(appPackage);
				Utility.backupApk(DialogAppInfo.this, packages);
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("uninstall","");
				setResult(RESULT_OK,returnIntent);
				// finish() only schedules the close, so the lines below still run and start the
				// backup screen from this context.
				DialogAppInfo.this.finish();
				
				String packs = "";
				
				// Joins the packages with a trailing separator each, e.g. one package "com.a"
				// gives "com.a;", which DialogBackupInfo receives as its "packages" extra.
				for (String p : packages) {
					packs += p + ";";
				}
				
				
				Intent intent = new Intent(DialogAppInfo.this, DialogBackupInfo.class);
				intent.putExtra("packages", packs);
				startActivity(intent);
			}
		});
		
		
		Button appInfoBtn = (Button)findViewById(R.id.app_info_button);

		appInfoBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Utility.showInstalledAppDetails(DialogAppInfo.this, appPackage);
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("uninstall","");
				setResult(RESULT_OK,returnIntent);
				DialogAppInfo.this.finish();
			}
		});
		
		
		// Starts the asynchronous lookup only after sizeText has shown formatSize(0), so the
		// observer's result replaces that placeholder.
		if (appSize == 0) {
	    	getAppSize(getPackageManager(), appPackage);
	    }
	}

	
	
    // Queries the package size through the hidden getPackageSizeInfo API via reflection
    private void getAppSize(PackageManager pm, String packname) {
    	
    	// Picks the method signature by platform level: above JELLY_BEAN the hidden method also
    	// takes a user id, and below it only takes the package name and the observer.
    	int sdk = Build.VERSION.SDK_INT;

    	try {

    		if (sdk > Build.VERSION_CODES.JELLY_BEAN) {
    			// The current user id is read reflectively from UserHandle, then passed as the int
    			// argument of the three-parameter getPackageSizeInfo.
    			Method myuserid = UserHandle.class.getDeclaredMethod("myUserId");
    			int userID = (Integer) myuserid.invoke(pm);

    			Method getPackageSizeInfo = pm.getClass().getMethod(
    					"getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
    		    getPackageSizeInfo.invoke(pm, packname, userID, new PkgSizeObserver());

    		} else {
    			Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
    			getPackageSizeInfo.invoke(pm, packname, new PkgSizeObserver());
    		}

    	} catch (Exception ex) {
    	    Log.e("###", "NoSuchMethodException");
    		ex.printStackTrace();
    	}

    }

    
    /**
     * Receives the stats through IPackageStatsObserver on a binder thread and writes the summed
     * size into the same size view that onCreate filled.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

    	@Override
    	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
    			throws RemoteException {
    		long cachesize = pStats.cacheSize;
    		long datasize = pStats.dataSize;
    		long codesize = pStats.codeSize;

    		// The displayed size is cache plus data plus code. For example, 1 MB cache, 2 MB data
    		// and 5 MB code show as 8 MB.
    		long totalsize = cachesize + datasize + codesize;
    		final TextView sizeText = (TextView)findViewById(R.id.app_size_textView);
    		final String formattedSize = Utility.formatSize(totalsize);
    		// The callback comes on a binder thread; the text is set on the main thread.
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				sizeText.setText(formattedSize);
    			}
    		});
    	}
    }
	
    
}
