/*
 * Settings screen that stores the user's choices for panel theme, app-name display, launcher bar
 * style and expandable notification items in the default SharedPreferences, and stops and restarts
 * ProcessMonitorService so the service is relaunched after a change. onCreate starts a background
 * thread (initData) that, on the first run only, scans installed apps into the AppInfo database;
 * on every run it has Utility resolve the default packages, caches recent app icons as PNG files
 * and starts the service. The first launch shows a welcome layout, opens FingerActivity after 3.5
 * s and finishes this screen after 4 s; later launches load the notification app list, which
 * NotificationListAdapter shows and onDestroy saves back as a package string. onResume rechecks
 * whether this package is an enabled notification listener, and that flag drives the activate
 * button, the screen receiver registration and the row visibility.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galmera.applauncher.services.ProcessMonitorService;
import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.NotificationApp;
import com.galmera.applauncher.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    Button activateButton;
    Activity activity;
    TextView expandableTextView;
    TextView galaxyTextView;
    LinearLayout llRating;
    ListView lvNotification;
    TextView nexusTextView;
    TextView noTextView;
    TextView normalTextView;
    NotificationListAdapter notificationListAdapter;
    /**
     * One Intent is reused for every startService and stopService call, so stopping and starting
     * always target the same ProcessMonitorService.
     */
    Intent processIntent;
    TextView rateButton;
    SharedPreferences sharedPrefs;
    ScrollView svSettings;
    TextView yesTextView;
    /**
     * Stays 0 until onCreate reads it; getRecentAppIcons divides it to size the cached icons.
     */
    int screenWidth = 0;

    /**
     * Stays empty on the first launch, because it is only loaded in the non-welcome branch of
     * onCreate; an empty list makes onDestroy save nothing.
     */
    List<NotificationApp> notificationAppList = new ArrayList<>();
    int menuSelection = 1;
    List<NotificationApp> assistantAppList = new ArrayList<>();
    /**
     * Recomputed on each onResume from the secure settings; the adapter reads it to hide or show
     * every row.
     */
    boolean isNotificationListenerEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        // Built before initData starts its thread, because that thread may call startService with
        // this intent.
        processIntent = new Intent(activity, ProcessMonitorService.class);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Set before initData starts, so the icon scaling in getRecentAppIcons on the background
        // thread sees the real width.
        screenWidth = Utility.getScreenWidth(this);
        Log.d("###", "screenWidth = " + screenWidth);
        initData();
        String recentMediaID = Utility.getRecentPictureID(this);
        // commit() writes synchronously, so the stored media ID is in place before the rest of
        // onCreate runs.
        sharedPrefs.edit().putString("latestMediaID", recentMediaID).commit();

        // Set welcome page
        if (!sharedPrefs.getBoolean(Utility.isWelcomeDisplayed, false)) {
            // The flag is committed right away, so the welcome layout appears only once even
            // though this screen finishes itself shortly after.
            LinearLayout welcomeLayout = (LinearLayout) findViewById(R.id.ll_welcome);
            welcomeLayout.setVisibility(View.VISIBLE);
            sharedPrefs.edit().putBoolean(Utility.isWelcomeDisplayed, true).commit();

            // Both delayed runnables run on the main thread; the FingerActivity start at 3500 ms
            // fires before this finish at 4000 ms, so the finger screen opens first and this
            // settings screen closes half a second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 4000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent fingerInter = new Intent(activity, FingerActivity.class);
                    startActivity(fingerInter);
                }
            }, 3500);

        } else {
            // Only on later launches is the notification app list loaded; the adapter created
            // below reads this same field.
            notificationAppList = Utility.getNotificationAppList(this);
        }

        activateButton = (Button) findViewById(R.id.activate_button);
        galaxyTextView = (TextView) findViewById(R.id.galaxy_textview);
        nexusTextView = (TextView) findViewById(R.id.nexus_textview);
        yesTextView = (TextView) findViewById(R.id.yes_textview);
        noTextView = (TextView) findViewById(R.id.no_textview);
        normalTextView = (TextView) findViewById(R.id.normal_textview);
        expandableTextView = (TextView) findViewById(R.id.expandable_textview);
        rateButton = (TextView) findViewById(R.id.rate_button);
        llRating = (LinearLayout) findViewById(R.id.ll_rating);

        // Read saved settings
        int panelThemeStyle = sharedPrefs.getInt(Utility.panelThemeStyle, 0);
        // Defaults are theme 0, names shown and launcher bar 1 when nothing has been saved yet.
        boolean appNameDisplay = sharedPrefs.getBoolean(Utility.appNameDisplay, true);
        int launcherBar = sharedPrefs.getInt(Utility.launcherBar, 1);

        // Show saved settings
        if (panelThemeStyle == 1) {
            // Only theme 1, hidden names and launcher bar 1 redraw the radio icons here; any other
            // stored value leaves the icons as the layout defines them.
            galaxyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
            nexusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
        }

        if (!appNameDisplay) {
            yesTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
            noTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
        }

        if (launcherBar == 1) {
            normalTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
            // The expandable option keeps the premium icon on its right side whenever it is drawn
            // as selected.
            expandableTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, R.drawable.premium, 0);
        }

        // Set listener
        galaxyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each radio click swaps the two icons, commits the value and, for the theme,
                // restarts the service only when the launcher bar is expandable (1).
                Utility.sendUserAction(activity, "Settings/Color/Galaxy");
                nexusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
                galaxyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
                sharedPrefs.edit().putInt(Utility.panelThemeStyle, 0).commit();

                if (sharedPrefs.getInt(Utility.launcherBar, 1) == 1) {
                    // restartNotification stops the service, waits Utility.updateInterval on a
                    // worker thread and starts it again, so the main thread is not blocked.
                    restartNotification();
                }
            }
        });

        // Same flow as the Galaxy option, but stores theme value 1.
        nexusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.sendUserAction(activity, "Settings/Color/Nexus");
                galaxyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
                nexusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
                sharedPrefs.edit().putInt(Utility.panelThemeStyle, 1).commit();

                if (sharedPrefs.getInt(Utility.launcherBar, 1) == 1) {
                    restartNotification();
                }
            }
        });

        // Changing the app-name setting only commits the boolean; no service restart is triggered
        // here.
        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.sendUserAction(activity, "Settings/AppName/Yes");
                noTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
                yesTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
                sharedPrefs.edit().putBoolean(Utility.appNameDisplay, true).commit();
            }
        });

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.sendUserAction(activity, "Settings/AppName/No");
                yesTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
                noTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
                sharedPrefs.edit().putBoolean(Utility.appNameDisplay, false).commit();
            }
        });

        // Normal mode stores launcherBar 0 and shows the premium icon in its disabled form on the
        // expandable option.
        normalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.sendUserAction(activity, "Settings/LauncherBar/Normal");
                expandableTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, R.drawable.premium_disable, 0);
                normalTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, 0, 0);
                // The service is stopped before the new value is committed and restarted 500 ms
                // later, so the restarted service starts after launcherBar 0 is saved.
                activity.stopService(processIntent);
                sharedPrefs.edit().putInt(Utility.launcherBar, 0).commit();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.startService(processIntent);
                    }
                }, 500);

            }
        });

        // The service is stopped here but restarted only by the dialog's dismiss listener, so OK,
        // Cancel and back all bring it back once the dialog closes.
        expandableTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.sendUserAction(activity, "Settings/LauncherBar/Expandable");
                normalTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_unselected, 0, 0, 0);
                expandableTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.single_choice_selected, 0, R.drawable.premium, 0);
                activity.stopService(processIntent);
                sharedPrefs.edit().putInt(Utility.launcherBar, 1).commit();
                createExpandableNotificationDialog();
            }
        });

        // RateUs is committed before the store opens, so onResume hides the rating row when the
        // user returns.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.sendUserAction(activity, "Settings/Rate");
                sharedPrefs.edit().putBoolean(Utility.RateUs, true).commit();

                String appPackageName = getPackageName();
                // The market: URI is tried first; if no app handles it, the
                // ActivityNotFoundException branch opens the same listing as an https web page.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + appPackageName)));

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
            }
        });

        // Opens the system notification listener settings by action string; onResume rechecks the
        // permission when the user returns.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });


        // A stored value wins; otherwise the default is 2 when Utility.isIndiaIndonesiaMalaysia()
        // returns true and 1 when it does not.
        menuSelection = sharedPrefs.getInt(Utility.MenuSelection, Utility.isIndiaIndonesiaMalaysia() ? 2 : 1);

        lvNotification = (ListView) findViewById(R.id.lv_notification);
        svSettings = (ScrollView) findViewById(R.id.sv_settings);

        // The adapter reads notificationAppList directly, so it must be created after the list is
        // loaded above.
        notificationListAdapter = new NotificationListAdapter();
        lvNotification.setAdapter(notificationListAdapter);

        assistantAppList = Utility.getAssistantPackages(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the rate, feedback and about items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same rate flow as the rate button: mark RateUs, try the market URI, fall back to the web
        // URL.
        if (id == R.id.rate) {
            Utility.sendUserAction(this, "Settings/Menu/Rate");
            sharedPrefs.edit().putBoolean(Utility.RateUs, true).commit();

            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + appPackageName)));

            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
            return true;
        }


        // The message/rfc822 type limits the chooser to email handlers; if none exists, a toast is
        // shown instead of a crash.
        if (id == R.id.feedback) {
            Utility.sendUserAction(this, "Settings/Menu/Feedback");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title));
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_text));
            try {
                startActivity(Intent.createChooser(i, getResources().getString(R.string.feedback_by_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, getResources().getString(R.string.feedback_no_email), Toast.LENGTH_SHORT).show();
            }
        }

        // Opens DialogAbout as its own activity.
        if (id == R.id.about) {
            Utility.sendUserAction(this, "Settings/Menu/About");
            Intent intent = new Intent(activity, DialogAbout.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.sendScreenName(activity, "Settings");
        // The list is given a fixed height equal to all its rows, so every row is shown inside the
        // settings ScrollView.
        setListViewHeightBasedOnChildren(lvNotification);

        // The 200 ms delay lets the new list height be laid out before the ScrollView is reset to
        // the top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                svSettings.scrollTo(0, 0);
            }
        }, 200);

        if (sharedPrefs.getBoolean(Utility.RateUs, false)) {
            llRating.setVisibility(View.GONE);
        }


        // The secure setting holds the enabled listener components as one string; a substring test
        // for this package name decides the flag, and a null or empty value counts as disabled.
        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");

        if (enabledNotificationListeners != null && !enabledNotificationListeners.isEmpty()) {
            if (enabledNotificationListeners.contains(getPackageName())) {
                isNotificationListenerEnabled = true;
            } else {
                isNotificationListenerEnabled = false;
            }
        } else {
            isNotificationListenerEnabled = false;
        }

        if (!isNotificationListenerEnabled) {
            activateButton.setVisibility(View.VISIBLE);
        } else {
            activateButton.setVisibility(View.GONE);
        }

        // The screen receiver is unregistered and registered again, so the registration always
        // uses the flag just computed.
        ProcessApp app = (ProcessApp) ProcessApp.getInstance();
        app.unRegScreenReceiver();
        app.regScreenReceiver(isNotificationListenerEnabled);

        // Rows are redrawn because their visibility depends on isNotificationListenerEnabled, which
        // was just recomputed.
        notificationListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the initData thread on the first launch only; it keeps apps that have a launch
     * intent or are phone packages and saves them in one batch.
     */
    public void getApplicationsInfo() {
        AppInfoDataSource appInfoDataSource = new AppInfoDataSource(this);
        appInfoDataSource.open();
        // begin and end only time the scan for the log.
        long begin = System.currentTimeMillis();
        List<AppInfo> runnableAppList = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        boolean isHasPhonePackage = false;
        List<ApplicationInfo> allAppList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : allAppList) {
            try {
                Log.d("Panda", "allAppList = " + info.packageName);
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null
                        || Utility.isPhonePackages(info.packageName)) {

                    // Only the first phone package is kept
                    if (Utility.isPhonePackages(info.packageName)) {
                        // After the first phone package is kept, each later one hits continue and
                        // is skipped.
                        if (isHasPhonePackage) {
                            continue;
                        } else {
                            isHasPhonePackage = true;
                        }
                    }

                    String appName = info.loadLabel(packageManager).toString();
                    String appPackage = info.packageName;
                    String appFile = info.sourceDir;
                    // The install time is the APK file's last-modified time, or 0 if the file is
                    // not found.
                    long lastinstalled = 0;
                    File apkFile = new File(appFile);
                    if (apkFile != null && apkFile.exists()) {
                        lastinstalled = apkFile.lastModified();
                    }
                    String versionName = Utility.getAppVersion(this, appPackage);

                    AppInfo appInfo = new AppInfo(appName, appPackage);
                    appInfo.setAppDate(lastinstalled);
                    appInfo.setAppVersion(versionName);
                    runnableAppList.add(appInfo);
                    Log.d("Panda", "appName = " + appName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long end = System.currentTimeMillis();
        Log.d("Panda", "time = " + (end - begin));
        // The whole list is written in a single call before the data source is closed.
        appInfoDataSource.saveAppInfoList(runnableAppList);
        appInfoDataSource.close();
    }

    /**
     * Caches icons for up to 11 recent packages as PNG files in private app storage, one file per
     * package name.
     */
    private void getRecentAppIcons() {

        // Packages are stored ';'-separated; for example "a;b;c" gives three entries and three
        // files a.png, b.png and c.png.
        String[] recentAppPackages = sharedPrefs.getString("recentPackages", "").split(";");
        int recentAppsNumber = 11;
        // Caps the loop at 11; a list of 15 packages still writes only the first 11 icons.
        if (recentAppPackages.length <= recentAppsNumber) {
            recentAppsNumber = recentAppPackages.length;
        }
        for (int i = 0; i < recentAppsNumber; i++) {
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(recentAppPackages[i]);
                Bitmap iconBitmap = Utility.drawableToBitmap(icon);
                if (iconBitmap != null) {
                    // Icons are scaled to a square of screenWidth / Utility.iconScale pixels; for
                    // example a 1080 px wide screen and a scale of 10 give 108 x 108.
                    Bitmap bitmap = Bitmap.createScaledBitmap(iconBitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
                    try {
                        // MODE_PRIVATE replaces any earlier file of the same name, so each run
                        // refreshes the cached icon.
                        FileOutputStream fos = openFileOutput(recentAppPackages[i] + ".png", Context.MODE_PRIVATE);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        Log.d("Panda", "getRecentAppIcons = " + recentAppPackages[i] + ".png");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All setup runs on a new thread so the package scan, database writes and file writes stay off
     * the main thread.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                // The flag is committed only after getApplicationsInfo returns, so a scan cut
                // short before that point runs again on the next launch.
                if (!sharedPrefs.getBoolean("appInitialization", false)) {
                    getApplicationsInfo();
                    sharedPrefs.edit().putBoolean("appInitialization", true).commit();
                }
                // The Utility init and set calls below run on every onCreate, not just the first.
                Utility.initNotificationPackages(activity);

                Utility.setCameraPackage(activity);
                Utility.setClockPackage(activity);
                Utility.setCalendarPackage(activity);
                Utility.setCalculatorPackage(activity);
                Utility.setBrowserPackage(activity);
                Utility.setGalleryPackage(activity);
                Utility.setFileManagerPackage(activity);
                Utility.setEmailPackage(activity);
                Utility.initRecentPackages(activity);
                Utility.setDialerPackage(activity);
                Utility.setMessagingPackages(activity);
                Utility.setContactsPackage(activity);
                Utility.setFourthMenuPackage(activity);
                // Runs after the Utility package setup calls, reading the "recentPackages"
                // preference from the same preferences.
                getRecentAppIcons();

                // The service is started here only when the ServiceRunning flag is false.
                if (!sharedPrefs.getBoolean(Utility.ServiceRunning, false)) {
                    startService(processIntent);
                }
            }
        }.start();
    }

    /**
     * Saves the selected notification packages as a ';'-terminated string; an empty list (the
     * first launch) leaves the saved value untouched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationAppList.size() > 0) {
            String packages = "";
            for (int i = 0; i < notificationAppList.size(); i++) {
                if (notificationAppList.get(i).isSelected()) {
                    packages += notificationAppList.get(i).getPackageName() + ";";
                }
            }
            // Phone packages always go first
            if (packages.contains(Utility.phonePackages[1]) || packages.contains(Utility.phonePackages[0])) {
                // Both phone packages are removed, then both are put at the front,
                // phonePackages[1] first; for example "x;p0;" becomes "p1;p0;x;" even if only p0
                // was selected.
                packages = packages.replace(Utility.phonePackages[1] + ";", "");
                packages = packages.replace(Utility.phonePackages[0] + ";", "");

                packages = Utility.phonePackages[1] + ";" + Utility.phonePackages[0] + ";" + packages;
            }

            sharedPrefs.edit().putString(Utility.definedNotificationPackages, packages).commit();
        }
    }

    /**
     * Holds one row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolderApp {
        TextView tvName;
        ImageView ivIcon;
        Switch swNotification;
        LinearLayout rowLayout;
    }

    /**
     * Sums the measured height of every row plus the dividers between them; for example 3 rows of
     * 100 px with a 2 px divider give 300 + 2 * 2 = 304 px. A null adapter leaves the height
     * unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // get listview height
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        View view = null;
        if (adapter != null) {
            int adapterCount = adapter.getCount();
            // The list's current width is used with UNSPECIFIED mode, so each row is measured
            // without a width limit.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapterCount; i++) {
                // The same view is passed back as convertView, so the adapter can reuse one row
                // view for all measurements.
                view = adapter.getView(i, view, listView);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapterCount - 1));

            listView.setLayoutParams(params);
        }
    }

    /**
     * Holds the views of a row with an assistant image, an app icon, a name and a cover layout.
     */
    class ViewHolderAssistantApp {
        ImageView ivAssistant;
        ImageView ivIcon;
        TextView tvName;
        LinearLayout llCover;
    }

    /**
     * Finishes with a slide animation in place of the default back transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Shows notificationAppList one row per app; each switch writes its state back into that
     * NotificationApp, which onDestroy reads when saving.
     */
    public class NotificationListAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            // Every item id is 0.
            return 0;
        }

        @Override
        public int getCount() {
            return notificationAppList.size();
        }

        @Override
        public String getItem(int position) {
            return notificationAppList.get(position).getPackageName();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderApp holder;

            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_notification_app, parent, false);
                holder = new ViewHolderApp();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.swNotification = (Switch) convertView.findViewById(R.id.sw_notification);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.row_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderApp) convertView.getTag();
            }

            // When the listener is enabled every row is hidden; when it is not, rows are shown and
            // clicking one shows a toast.
            if (isNotificationListenerEnabled) {
                holder.rowLayout.setVisibility(View.GONE);
            } else {
                holder.rowLayout.setVisibility(View.VISIBLE);
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.to_message), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Icon and name are looked up from the package name on each bind.
            Drawable appIcon = Utility.getAppIcon(activity, notificationAppList.get(position).getPackageName());
            holder.ivIcon.setImageDrawable(appIcon);
            String appName = Utility.getAppName(activity, notificationAppList.get(position).getPackageName());
            holder.tvName.setText(appName);
            holder.swNotification.setChecked(notificationAppList.get(position).isSelected());
            // The listener is replaced on every bind, so a recycled row updates the item at its
            // current position.
            holder.swNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationAppList.get(position).setSelected(((Switch) view).isChecked());
                }
            });
            return convertView;
        }
    }

    /**
     * Builds an eight-item checklist from the stored flag string and saves it back on OK; every
     * way the dialog closes restarts the service.
     */
    private void createExpandableNotificationDialog() {

        // The file manager, clock, browser and camera names come from the package names stored in
        // preferences.
        String appNameFileExplorer = Utility.getAppName(this, sharedPrefs.getString("fileManagerPackage", ""));
        String appNameAlarmClock = Utility.getAppName(this, sharedPrefs.getString("clockPackage", ""));
        String appNameBrowser = Utility.getAppName(this, sharedPrefs.getString("browserPackage", ""));
        String appNameCamera = Utility.getAppName(this, sharedPrefs.getString("cameraPackage", ""));
        String appNameMap = Utility.getAppName(this, "com.google.android.apps.maps");
        String appNameGmail = Utility.getAppName(this, "com.google.android.gm");

        // One '1' or '0' per item in display order; the default "11110011" checks items 1 to 4, 7
        // and 8.
        String expandableNotification = sharedPrefs.getString(Utility.expandableNotification, "11110011");
        // Older 6-item settings get two unchecked items inserted
        if (expandableNotification.length() == 6) {
            // For example "110111" becomes "1101" + "00" + "11" = "11010011", so the old last two
            // items keep their flags in positions 7 and 8.
            expandableNotification = expandableNotification.substring(0, 4) + "00" + expandableNotification.substring(4, 6);
        }


        // Each position is true only when its character is exactly '1'.
        boolean checked1 = expandableNotification.substring(0, 1).equals("1");
        boolean checked2 = expandableNotification.substring(1, 2).equals("1");
        boolean checked3 = expandableNotification.substring(2, 3).equals("1");
        boolean checked4 = expandableNotification.substring(3, 4).equals("1");
        boolean checked5 = expandableNotification.substring(4, 5).equals("1");
        boolean checked6 = expandableNotification.substring(5, 6).equals("1");
        boolean checked7 = expandableNotification.substring(6, 7).equals("1");
        boolean checked8 = expandableNotification.substring(7, 8).equals("1");


        // The array order matches the flag positions, so the OK handler writes the flags back in
        // the same order.
        final ExpandableItem[] itemsDisplay = new ExpandableItem[]{
                new ExpandableItem(getResources().getString(R.string.flashlight), R.drawable.flashlight_on_expandable, checked1),
                new ExpandableItem(appNameFileExplorer, R.drawable.now_storage_notification, checked2),
                new ExpandableItem(getResources().getString(R.string.app_manager), R.drawable.now_uninstall_notification, checked3),
                new ExpandableItem(appNameAlarmClock, R.drawable.alarm_clock_notification, checked4),
                new ExpandableItem(appNameMap, R.drawable.map_notification, checked5),
                new ExpandableItem(appNameGmail, R.drawable.email_notification, checked6),
                new ExpandableItem(appNameBrowser, R.drawable.chrome_notification, checked7),
                new ExpandableItem(appNameCamera, R.drawable.camera_notification, checked8),
        };

        // getView is overridden to inflate a fresh row for each position with an icon, a name and
        // a checkbox bound to itemsDisplay.
        ListAdapter adapter = new ArrayAdapter<ExpandableItem>(
                MainActivity.this,
                R.layout.row_expandable_notification_app,
                android.R.id.text1,
                itemsDisplay) {
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_expandable_notification_app, parent, false);

                ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
                TextView tv = (TextView) view.findViewById(R.id.tv_name);
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_notification);

                iv.setImageResource(itemsDisplay[position].icon);
                tv.setText(itemsDisplay[position].text);
                cb.setChecked(itemsDisplay[position].isChecked);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox writes straight into the shared array, which the OK handler
                        // reads later.
                        itemsDisplay[position].isChecked = ((CheckBox) v).isChecked();

                        // At most 6 items may be selected
                        if (itemsDisplay[position].isChecked) {
                            // For example, with six items already checked, checking a seventh
                            // gives a count of 7, so that box is unchecked again and its flag is
                            // reset.
                            int selectedCount = 0;
                            for (int i = 0; i < itemsDisplay.length; i++) {
                                if (itemsDisplay[i].isChecked) {
                                    selectedCount++;
                                }
                            }

                            if (selectedCount > 6) {
                                ((CheckBox) v).setChecked(false);
                                itemsDisplay[position].isChecked = ((CheckBox) v).isChecked();
                            }
                        }
                    }
                });
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_settings_1_1_0)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds one character per item, for example "11110011" for the default
                        // state.
                        String expandable = "";
                        for (int i = 0; i < itemsDisplay.length; i++) {
                            boolean isChecked = itemsDisplay[i].isChecked;
                            expandable += isChecked ? "1" : "0";
                        }
                        sharedPrefs.edit().putString(Utility.expandableNotification, expandable).commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel writes nothing, so checkbox edits made in the dialog are dropped from
                    // preferences.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.startService(processIntent);
                    }
                });
        AlertDialog expandableDialog = builder.create();
        expandableDialog.show();
    }

    /**
     * Text and icon are fixed; only isChecked changes as the dialog's checkboxes are toggled.
     */
    public static class ExpandableItem {
        public final String text;
        public final int icon;
        public boolean isChecked = false;

        /**
         * The Integer icon is unboxed into the int field.
         */
        public ExpandableItem(String text, Integer icon, boolean isChecked) {
            this.text = text;
            this.icon = icon;
            this.isChecked = isChecked;
        }

        /**
         * Returns the label, which ArrayAdapter would use if getView were not overridden.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Runs on a new thread because of the sleep; the service is stopped, kept down for
     * Utility.updateInterval milliseconds, then started again.
     */
    private void restartNotification() {
        new Thread() {
            @Override
            public void run() {
                activity.stopService(processIntent);
                try {
                    sleep(Utility.updateInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.startService(processIntent);
            }
        }.start();
    }
}
