/*
 * Shows the installed apps as an indexed, fast-scrolling list whose rows hold up to three apps
 * that share one first letter, and lets the user open, inspect, back up or uninstall each app.
 * onCreate loads AppInfo records from AppInfoDataSource, sorts them and packs them into
 * appRowInfoList, which AppAdapter binds. A search, the add broadcast and a confirmed uninstall
 * each rebuild or patch that list, then refresh the section letters and redraw. Icons and sizes
 * load off the main thread into the shared AppInfo and AppRowInfo objects, and sizes come back
 * through PkgSizeObserver. A strip of recently used apps is filled from a preference.
 */
package com.galmera.applauncher;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.explosionfield.ExplosionField;
import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.AppRowInfo;
import com.galmera.applauncher.utils.StringMatcher;
import com.galmera.applauncher.utils.Utility;
import com.galmera.applauncher.widget.IndexableListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppManagerActivity3 extends Activity {

    /**
     * Every known app, kept sorted by upper-cased compare string; the add broadcast and a
     * confirmed uninstall change it, while a search only reads it.
     */
    private List<AppInfo> appInfoList = new ArrayList<>();
    /**
     * The rows AppAdapter shows, with at most three apps and exactly one index letter per row; a
     * search replaces it with rows built from the matches only, so it can hold fewer apps than
     * appInfoList.
     */
    private List<AppRowInfo> appRowInfoList;
    private AppInfoDataSource appInfoDataSource;
    private AppAdapter appAdapter;
    private PackageManager packageManager;
    private BroadcastReceiver appInfoReceiver;
    private EditText searchEditText;
    private ImageView backImageView;
    private ImageView playStoreImageView;
    private IndexableListView mListView;
    private SharedPreferences sharedPrefs;

    /**
     * The two request codes tell onActivityResult whether a result comes from the system uninstall
     * screen or from DialogAppInfo.
     */
    private int uninstallRequestCode = 100;
    private int appInfoRequestCode = 101;
    /**
     * Package whose uninstall is pending, with empty meaning none. It is set before the uninstall
     * screen starts, read again 1200 ms after the result arrives, and then cleared.
     */
    private String uninstallingPackage = "";
    /**
     * Width of the default display in pixels; icon sizes are derived from it by dividing by
     * Utility.iconScale.
     */
    private int screenWidth = 0;
    /**
     * Row whose shake animation must be cleared on its next bind, with -1 meaning none. A
     * long-click sets it, and the redraw that follows the popup's dismissal clears it.
     */
    private int animationPosition = -1;
    private ExplosionField mExplosionField;
    private LinearLayout recentLayout;

    private boolean isRecentLayoutScaled =false;
    /**
     * Lets onResume skip the recent-app refresh on the first resume, which follows onCreate, where
     * that refresh has already run.
     */
    private boolean isFirstTime =true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager3);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        recentLayout = (LinearLayout) findViewById(R.id.recent_layout);

        packageManager = getPackageManager();
        appInfoDataSource = new AppInfoDataSource(this);
        // Opened here and closed in onDestroy; getAppInfoList and deleteAppInfo use it in between.
        appInfoDataSource.open();
        // Read before any row binds, because getView and the recent strip scale their icons from
        // it.
        screenWidth = getScreenWidth(this);
        final Collator chinaCollator = Collator.getInstance(Locale.CHINA);

        mListView = (IndexableListView) findViewById(R.id.apps_listview);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        playStoreImageView = (ImageView) findViewById(R.id.play_store_imageView);

        appInfoList = appInfoDataSource.getAppInfoList();
        // This first sort compares upper-cased compare strings with a Chinese-locale collator; the
        // re-sorts after an add or an uninstall use an English-locale collator.
        Collections.sort(appInfoList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return chinaCollator.compare(lhs.getCompareString().toUpperCase(), rhs.getCompareString().toUpperCase());
            }
        });

        // AppInfoToAppRowInfo needs the list sorted, because it starts a new row whenever the
        // first letter differs from the previous app's.
        appRowInfoList = AppInfoToAppRowInfo(appInfoList);

        // Both calls start their own threads and return at once; refreshAppIcons walks the rows
        // built just above, so it must come after AppInfoToAppRowInfo.
        refreshAppIcons();
        refreshAppSizes();
        appAdapter = new AppAdapter();

        // Sections are built before the adapter is attached, so the fast-scroll index matches the
        // rows from the start.
        appAdapter.setIndexSections();
        // The adapter is attached 250 ms later on the main thread, and the list stays empty until
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                mListView.setAdapter(appAdapter);
            }
        }, 250);

        // Fast scroll takes its letters from AppAdapter, which implements SectionIndexer.
        mListView.setFastScrollEnabled(true);

        registerAppsReceiver();

        // The adapter is not attached yet, so the list holds no row views now and only the list
        // view itself gets the keyboard-hiding touch listener.
        setupUI(mListView);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the full appInfoList again, so deleting characters widens the
                // result.
                searchApps(searchEditText.getText().toString());
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        });

        // Runs here for the first display; onResume repeats it only on later resumes.
        refreshRecentApps();
        // The explosion overlay animates the removed app's icon and label after a successful
        // uninstall.
        mExplosionField = ExplosionField.attach2Window(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate through registerAppsReceiver.
        unregisterReceiver(appInfoReceiver);
        appInfoDataSource.close();
    }

    /**
     * Packs a sorted app list into rows of up to three apps. A new row starts when the first
     * character of the compare string changes, ignoring case, or when three columns are filled.
     * Trace with the compare strings Apple, Atlas, Axe, Ant, Bee: Apple, Atlas and Axe fill an A
     * row. At Ant the column is 3, so that row is added and a new A row starts. Bee changes the
     * letter, so the Ant row is added. Bee is last, so its own row is added too, giving three
     * rows. Empty input gives an empty list.
     */
    public List<AppRowInfo> AppInfoToAppRowInfo(List<AppInfo> appInfoList){
        List<AppRowInfo> appRowInfoList = new ArrayList<>();

        String preIndexLetter = "";
        int column = 0;

        // Starting row. The isEmpty checks below add a row only once it has an index letter, which
        // every row begun at column 0 gets.
        AppRowInfo appRowInfo = new AppRowInfo();
        for(AppInfo appInfo : appInfoList){
            // Each compare string must be non-empty, or substring throws.
            String indexLetter = appInfo.getCompareString().substring(0,1);
            if(!preIndexLetter.equalsIgnoreCase(indexLetter)){//Start of new row
                column = 0;
                preIndexLetter = indexLetter;

                // A letter change closes the current row even when it holds only one or two apps,
                // so no row mixes letters.
                if(!appRowInfo.getIndexLetter().isEmpty())
                    appRowInfoList.add(appRowInfo);
            }
            // Column 3 means the row is full. This check runs after the letter check, which has
            // already reset column to 0 when the letter changed.
            if(column == 3){
                column = 0;
                if(!appRowInfo.getIndexLetter().isEmpty())
                    appRowInfoList.add(appRowInfo);
            }

            // Column is 0 after either reset above, so a fresh row is made here. Its index letter
            // is upper-cased, so the adapter's equality checks between rows compare like with
            // like.
            if(column == 0){//First column of a new row
                appRowInfo = new AppRowInfo();
                appRowInfo.setAppName1(appInfo.getAppName());
                appRowInfo.setPackageName1(appInfo.getAppPackage());
                // Only the first column copies an icon from AppInfo; columns two and three start
                // without one, and refreshAppIcons or AppIconTask fills them.
                appRowInfo.setAppIcon1(appInfo.getAppIcon());
                appRowInfo.setIndexLetter(appInfo.getCompareString().substring(0,1).toUpperCase());
            }else {
                if (column == 1) {
                    appRowInfo.setAppName2(appInfo.getAppName());
                    appRowInfo.setPackageName2(appInfo.getAppPackage());
                }

                if (column == 2) {
                    appRowInfo.setAppName3(appInfo.getAppName());
                    appRowInfo.setPackageName3(appInfo.getAppPackage());
                }
            }

            // The open row is added once the input's final app has been placed, because no later
            // letter change or full row will add it.
            if(appInfo.getAppPackage().equals(appInfoList.get(appInfoList.size()-1).getAppPackage())){
                appRowInfoList.add(appRowInfo);
            }

            column++;
        }

        return appRowInfoList;
    }

    /**
     * Fills in every missing row icon from PackageManager on a new background thread. The copied
     * list holds the same AppRowInfo objects, so the icons land in the rows the adapter shows.
     * Nothing redraws the list here, so the icons appear at the next bind.
     */
    void refreshAppIcons(){
        // A copy, so an uninstall or a search on the main thread does not change the list under
        // the loop.
        final List<AppRowInfo> appRowInfos = new ArrayList<>(appRowInfoList);
        Thread thread = new Thread(){
            public void run(){
                for (AppRowInfo appRowInfo: appRowInfos) {
                    // One try covers all three columns, so a package that is not found skips the
                    // remaining columns of that row, and the loop goes on with the next row.
                    try {

                        // An empty package name marks an unused column, and a column that already
                        // holds an icon is left alone.
                        if(!appRowInfo.getPackageName1().isEmpty() && appRowInfo.getAppIcon1() == null) {
                            Drawable icon = getPackageManager().getApplicationIcon(appRowInfo.getPackageName1());
                            appRowInfo.setAppIcon1(icon);
                        }

                        if(!appRowInfo.getPackageName2().isEmpty() && appRowInfo.getAppIcon2() == null) {
                            Drawable icon = getPackageManager().getApplicationIcon(appRowInfo.getPackageName2());
                            appRowInfo.setAppIcon2(icon);
                        }

                        if(!appRowInfo.getPackageName3().isEmpty() && appRowInfo.getAppIcon3() == null) {
                            Drawable icon = getPackageManager().getApplicationIcon(appRowInfo.getPackageName3());
                            appRowInfo.setAppIcon3(icon);
                        }

                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();

    }

    /**
     * Shows the long-press menu for one app and routes each item to the info dialog, a backup, the
     * system uninstall screen or a launch of that package.
     */
    private void popMenu(final View view, final String packageName, final String appName){
        final PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.app_pop_menu, popupMenu.getMenu());
        // Force the popup menu to show item icons
        try {
            // PopupMenu does not show item icons by default. This finds its private mPopup helper
            // by reflection and calls setForceShowIcon(true) on it. Any failure is caught and
            // logged, and the menu then shows without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.item_info:
                        launchAppInfoDialog(packageName);
                        break;
                    case R.id.item_backup:
                        List<String> packages = new ArrayList<>();
                        packages.add(packageName);
                        Utility.backupApk(AppManagerActivity3.this, packages);
                        break;
                    // The package is recorded first because onActivityResult reads it once the
                    // system screen returns.
                    case R.id.item_uninstall:
                        uninstallingPackage = packageName;

                        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        intent.setData(Uri.parse("package:" + packageName));
                        // EXTRA_RETURN_RESULT makes the uninstall screen report a result, which
                        // onActivityResult needs to tell a success from a cancel.
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        startActivityForResult(intent, uninstallRequestCode);
                        break;
                    case R.id.item_open:
                        Utility.launchPackage(AppManagerActivity3.this, packageName);
                        break;
                }
                // Every click counts as handled, including ids not listed above.
                return true;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // The redraw rebinds the long-pressed row, and getView then clears its shake
                // animation through animationPosition.
                appAdapter.notifyDataSetChanged();
            }
        });
        popupMenu.show();
    }

    /**
     * Handles two flows: a finished uninstall, and DialogAppInfo asking for one. A confirmed
     * uninstall first explodes the icon and label at the removed app's row and column. Then, 1200
     * ms later, it deletes the record, removes the app from appInfoList, re-sorts, patches the
     * rows in place and redraws.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if(requestCode == uninstallRequestCode){
            // RESULT_OK marks a completed uninstall; any other result only clears the pending
            // package in the else branch.
            if(resultCode == RESULT_OK){
                // If no row holds the package, both values stay 0, and the later reset acts on row
                // 0, column 0.
                int selectedPosition = 0;
                int selectedColumn = 0;

                // The first match wins, because each branch leaves the loop as soon as its column
                // holds the package.
                for(int i=0; i<appRowInfoList.size(); i++){
                    if(appRowInfoList.get(i).getPackageName1().equals(uninstallingPackage)){
                        selectedPosition = i;
                        selectedColumn = 0;

                        // For a row that is off the screen, getViewByPosition builds a fresh view
                        // that is not displayed, so the explosion runs on that view.
                        mExplosionField.explode(getViewByPosition(i, mListView).findViewById(R.id.app_imagebutton1));
                        mExplosionField.explode(getViewByPosition(i, mListView).findViewById(R.id.app_textview1));
                        break;
                    }
                    if(appRowInfoList.get(i).getPackageName2().equals(uninstallingPackage)){
                        selectedPosition = i;
                        selectedColumn = 1;

                        mExplosionField.explode(getViewByPosition(i, mListView).findViewById(R.id.app_imagebutton2));
                        mExplosionField.explode(getViewByPosition(i, mListView).findViewById(R.id.app_textview2));
                        break;

                    }
                    if(appRowInfoList.get(i).getPackageName3().equals(uninstallingPackage)){
                        selectedPosition = i;
                        selectedColumn = 2;

                        mExplosionField.explode(getViewByPosition(i, mListView).findViewById(R.id.app_imagebutton3));
                        mExplosionField.explode(getViewByPosition(i, mListView).findViewById(R.id.app_textview3));
                        break;
                    }
                }

                final int explodedPosition = selectedPosition;
                final int explodedColumn = selectedColumn;
                // All list changes wait 1200 ms, so they happen after the explosion has started on
                // the old views. uninstallingPackage is read inside the runnable rather than
                // copied, so it must keep its value until the runnable runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the record from the data source, then removes the first matching
                        // entry from appInfoList.
                        appInfoDataSource.deleteAppInfo(uninstallingPackage);

                        for (int i = 0; i < appInfoList.size(); i++) {
                            if (appInfoList.get(i).getAppPackage().equals(uninstallingPackage)) {
                                appInfoList.remove(i);
                                break;
                            }
                        }

                        // Re-sorts upper-cased compare strings with an English-locale collator.
                        final Collator englishCollator = Collator.getInstance(Locale.ENGLISH);
                        Collections.sort(appInfoList, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo lhs, AppInfo rhs) {
                                return englishCollator.compare(lhs.getCompareString().toUpperCase(), rhs.getCompareString().toUpperCase());
                            }
                        });

                        // The row list is patched in place rather than rebuilt, so a search filter
                        // in effect stays applied. The section letters, the fast-scroll index and
                        // the reset of the exploded views that follow all use the patched rows.
                        refreshAppRowInfoList(uninstallingPackage);
                        appAdapter.setIndexSections();
                        mListView.updateSections(appAdapter);
                        // The exploded row view may be reused for the app that shifts into that
                        // column, so its alpha and scale are set back to 1.
                        setListViewItemVisible(explodedPosition, explodedColumn);
                        appAdapter.notifyDataSetChanged();

                        // Loads any icons still missing and any sizes still 0 after the change.
                        refreshAppIcons();
                        refreshAppSizes();

                        uninstallingPackage = "";
                    }
                }, 1200);

            }else
                uninstallingPackage = "";
        }

        // DialogAppInfo returns the package to remove under the extra "uninstall". A non-empty
        // value starts the system uninstall with the uninstall request code, so its result comes
        // back through the branch above.
        if(requestCode == appInfoRequestCode && resultCode == RESULT_OK){
            uninstallingPackage = data.getStringExtra("uninstall");
            if(!uninstallingPackage.isEmpty()){
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + uninstallingPackage));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, uninstallRequestCode);
            }
        }
    }

    /**
     * Width in pixels of the activity's default display, read through Display.getSize.
     */
    public static int getScreenWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Height counterpart of getScreenWidth, read the same way.
     */
    public static int getScreenHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Listens for the action "appInfoAddEvent", which carries the new package under the extra
     * "package". The receiver builds an AppInfo with the name, date and version from Utility and
     * merges it into the sorted list. The whole row list is then rebuilt from appInfoList, so any
     * search filter in effect is dropped while the search text stays in the box.
     */
    private void registerAppsReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("appInfoAddEvent");

        appInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {

                // The broadcast must carry extras that hold a "package" string.
                Bundle extras = intent.getExtras();
                String packageName = extras.getString("package");
                String appName = Utility.getAppName(context, packageName);
                AppInfo mAppInfo = new AppInfo(appName, packageName);
                mAppInfo.setAppDate(Utility.getAppDate(context, mAppInfo.getAppPackage()));
                mAppInfo.setAppVersion(Utility.getAppVersion(context, mAppInfo.getAppPackage()));

                appInfoList.add(mAppInfo);
                final Collator englishCollator = Collator.getInstance(Locale.ENGLISH);
                Collections.sort(appInfoList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        return englishCollator.compare(lhs.getCompareString().toUpperCase(), rhs.getCompareString().toUpperCase());
                    }
                });

                // refreshAppIcons runs before the rows are rebuilt below, so it walks the old
                // rows; the new app's icon loads through AppIconTask when its row binds.
                refreshAppSizes();
                refreshAppIcons();
                appRowInfoList = AppInfoToAppRowInfo(appInfoList);
                // This follows the same refresh order as every list change here: rows, then
                // section letters, then the fast-scroll index, then the redraw.
                appAdapter.setIndexSections();
                mListView.updateSections(appAdapter);
                appAdapter.notifyDataSetChanged();
            }
        };
        registerReceiver(appInfoReceiver, filter);
    }

    /**
     * Asks PackageManager for a package's storage size through getPackageSizeInfo, found by
     * reflection. The answer arrives later in a new PkgSizeObserver, not as a return value. Any
     * exception is caught and logged, and the size then stays 0.
     */
    private void getAppSize(PackageManager pm, String packname) {
        int sdk = Build.VERSION.SDK_INT;
        try {
            // Above JELLY_BEAN the method also takes a user id. myUserId is static, so the
            // receiver object passed to invoke is ignored.
            if (sdk > Build.VERSION_CODES.JELLY_BEAN) {
                Method getUserId = UserHandle.class.getDeclaredMethod("myUserId");
                int userID = (Integer) getUserId.invoke(pm);
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, packname, userID, new PkgSizeObserver());
            } else {
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, packname, new PkgSizeObserver());
            }
        } catch (Exception e) {
            Log.e("Panda", "NoSuchMethodException");
            e.printStackTrace();

        }
    }

    /**
     * Stores the size in the first AppInfo with that package; if none matches, as after a removal,
     * nothing changes. PkgSizeObserver calls it on the main thread.
     */
    private void updateAppSize(String packageName, long size){
        for(int i=0; i<appInfoList.size(); i++){
            if(appInfoList.get(i).getAppPackage().equals(packageName)){
                appInfoList.get(i).setAppSize(size);
                break;
            }
        }
    }

    /**
     * A size of 0 counts as unknown, so only those apps are queried. Each getAppSize call only
     * starts an asynchronous query and returns.
     */
    private void refreshAppSizes(){
        // A copy, as in refreshAppIcons.
        final List<AppInfo> appInfos = new ArrayList<>(appInfoList);
        Thread thread = new Thread(){
            public void run(){
                for(int i = 0; i< appInfos.size(); i++){
                    if(appInfos.get(i).getAppSize() == 0)
                        getAppSize(packageManager, appInfos.get(i).getAppPackage());
                }
            }
        };
        thread.start();
    }

    /**
     * Opens DialogAppInfo for the first AppInfo with the package, passing its name, version, date,
     * size and package; with no match nothing opens. The size passed is 0 if its query has not
     * come back yet.
     */
    public void launchAppInfoDialog(String packageName){
        for(int i=0; i<appInfoList.size(); i++) {
            if(appInfoList.get(i).getAppPackage().equals(packageName)){
                Intent intentApp = new Intent(this, DialogAppInfo.class);
                intentApp.putExtra("name", appInfoList.get(i).getAppName());
                intentApp.putExtra("version", appInfoList.get(i).getAppVersion());
                intentApp.putExtra("date", appInfoList.get(i).getAppDate());
                intentApp.putExtra("size", appInfoList.get(i).getAppSize());
                intentApp.putExtra("package", packageName);
                // Started for a result so the dialog can ask for an uninstall.
                startActivityForResult(intentApp, appInfoRequestCode);
                break;
            }
        }
    }

    /**
     * Filters appInfoList by a case-insensitive substring match on the app name, not the compare
     * string, and shows the matches as rows; appInfoList itself is unchanged. An empty keyword
     * matches every app, so clearing the box restores the full list.
     */
    public void searchApps(String keyWord){
        List<AppInfo> searchAppInfoList = new ArrayList<>();

        for(AppInfo appInfo : appInfoList){
            if(appInfo.getAppName().toLowerCase().contains(keyWord.toLowerCase()))
               searchAppInfoList.add(appInfo);
        }

        appRowInfoList = AppInfoToAppRowInfo(searchAppInfoList);
        appAdapter.setIndexSections();
        mListView.updateSections(appAdapter);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the keyboard using the window token of the activity's decor view, so no focused view
     * is needed.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Walks the view tree depth-first and gives every view except an EditText a touch listener
     * that hides the keyboard. Views added after this call are not covered.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(AppManagerActivity3.this);
                    // Returning false leaves the touch to the view's normal handling, so scrolling
                    // and clicks still work.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exits with the same transition as the back image.
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Returns the on-screen row view for an adapter position. When the row is off screen, it
     * returns a new view built by the adapter and not attached to the list. Example: with first
     * visible position 5 and 4 children, positions 5 to 8 are on screen, and position 6 maps to
     * child index 1.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // A null convertView makes getView inflate a new row, which can also start
            // AppIconTasks for that row's missing icons.
            return listView.getAdapter().getView(pos, null , listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Sets alpha and both scales back to 1 on the icon and label of one column. Columns 0, 1 and 2
     * map to the views numbered 1, 2 and 3, and any other value changes nothing.
     */
    private void setListViewItemVisible(int position, int column){
        if(column == 0) {
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton1).setAlpha(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview1).setAlpha(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton1).setScaleX(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview1).setScaleX(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton1).setScaleY(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview1).setScaleY(1.0f);

        }
        if(column == 1) {
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton2).setAlpha(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview2).setAlpha(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton2).setScaleX(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview2).setScaleX(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton2).setScaleY(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview2).setScaleY(1.0f);

        }
        if(column == 2) {
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton3).setAlpha(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview3).setAlpha(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton3).setScaleX(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview3).setScaleX(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_imagebutton3).setScaleY(1.0f);
            getViewByPosition(position, mListView).findViewById(R.id.app_textview3).setScaleY(1.0f);
        }
    }

    /**
     * Removes one package from the row list in place and closes the gap by pulling the following
     * apps of the same letter back one slot. Example with the A rows [A1, A2, A3] and [A4, A5]:
     * removing A2 leaves [A1, A3, empty], then the next A row hands A4 to that third slot and
     * becomes [A5, empty, empty]. Removing A1 from [A1, A2, A3] and [A4] empties the second row,
     * which is deleted, and the method returns.
     */
    void refreshAppRowInfoList(String uninstallingPackage){
        // MAX_VALUE means no row has been found yet, so the shift step below never runs, and never
        // reads get(row), before the package is found. An unknown package changes nothing.
        int row = Integer.MAX_VALUE;
        int col = 0;

        for(int i=0; i<appRowInfoList.size(); i++){
            if(appRowInfoList.get(i).getPackageName1().equals(uninstallingPackage) ||
                    appRowInfoList.get(i).getPackageName2().equals(uninstallingPackage) ||
                    appRowInfoList.get(i).getPackageName3().equals(uninstallingPackage)){
                row = i;
                // col records which column held the package, which decides how the row's remaining
                // apps shift.
                if(appRowInfoList.get(i).getPackageName1().equals(uninstallingPackage))
                    col = 0;
                if(appRowInfoList.get(i).getPackageName2().equals(uninstallingPackage))
                    col = 1;
                if(appRowInfoList.get(i).getPackageName3().equals(uninstallingPackage))
                    col = 2;

                // Removing the first column shifts the other two left. If the row held only that
                // app, the row is deleted and the method returns at once.
                if(col == 0){
                    appRowInfoList.get(i).setAppName1(appRowInfoList.get(i).getAppName2());
                    appRowInfoList.get(i).setPackageName1(appRowInfoList.get(i).getPackageName2());
                    appRowInfoList.get(i).setAppIcon1(appRowInfoList.get(i).getAppIcon2());
                    appRowInfoList.get(i).setAppName2(appRowInfoList.get(i).getAppName3());
                    appRowInfoList.get(i).setPackageName2(appRowInfoList.get(i).getPackageName3());
                    appRowInfoList.get(i).setAppIcon2(appRowInfoList.get(i).getAppIcon3());
                    appRowInfoList.get(i).setAppName3("");
                    appRowInfoList.get(i).setPackageName3("");
                    appRowInfoList.get(i).setAppIcon3(null);

                    if(appRowInfoList.get(i).getPackageName1().isEmpty()){
                        appRowInfoList.remove(i);
                        return;
                    }

                }

                // Removing the second column moves the third into it and clears the third.
                if(col == 1){
                    appRowInfoList.get(i).setAppName2(appRowInfoList.get(i).getAppName3());
                    appRowInfoList.get(i).setPackageName2(appRowInfoList.get(i).getPackageName3());
                    appRowInfoList.get(i).setAppIcon2(appRowInfoList.get(i).getAppIcon3());
                    appRowInfoList.get(i).setAppName3("");
                    appRowInfoList.get(i).setPackageName3("");
                    appRowInfoList.get(i).setAppIcon3(null);
                }

                // Removing the third column only clears it.
                if(col == 2){
                    appRowInfoList.get(i).setAppName3("");
                    appRowInfoList.get(i).setPackageName3("");
                    appRowInfoList.get(i).setAppIcon3(null);
                }
            }
            // Each later row with the same index letter gives its first app to the previous row's
            // third slot, which the shift above left empty, and then shifts its own apps left.
            // Rows of other letters are passed over.
            if(i>row && appRowInfoList.get(i).getIndexLetter().equals(appRowInfoList.get(row).getIndexLetter())){
                appRowInfoList.get(i-1).setAppName3(appRowInfoList.get(i).getAppName1());
                appRowInfoList.get(i-1).setPackageName3(appRowInfoList.get(i).getPackageName1());
                appRowInfoList.get(i-1).setAppIcon3(appRowInfoList.get(i).getAppIcon1());

                appRowInfoList.get(i).setAppName1(appRowInfoList.get(i).getAppName2());
                appRowInfoList.get(i).setPackageName1(appRowInfoList.get(i).getPackageName2());
                appRowInfoList.get(i).setAppIcon1(appRowInfoList.get(i).getAppIcon2());
                appRowInfoList.get(i).setAppName2(appRowInfoList.get(i).getAppName3());
                appRowInfoList.get(i).setPackageName2(appRowInfoList.get(i).getPackageName3());
                appRowInfoList.get(i).setAppIcon2(appRowInfoList.get(i).getAppIcon3());
                appRowInfoList.get(i).setAppName3("");
                appRowInfoList.get(i).setPackageName3("");
                appRowInfoList.get(i).setAppIcon3(null);

                // A row emptied by the shift is deleted, and the scan ends there.
                if(appRowInfoList.get(i).getPackageName1().isEmpty()){
                    appRowInfoList.remove(i);
                    return;
                }
            }

        }
    }

    /**
     * Shows the icon of the first installed app from Utility.marketPackages on the store image and
     * makes a click launch that app. If none is installed, the image and its click stay as they
     * were. It runs on each resume, so a market app installed in the meantime is picked up.
     */
    private void setPlayStoreClick(){
        for(int i=0; i<Utility.marketPackages.length; i++) {
            if (!Utility.isPackageExist(this, Utility.marketPackages[i]))
                continue;

            final String marketApp = Utility.marketPackages[i];
            Drawable appIcon = Utility.getAppIcon(this, marketApp);
            playStoreImageView.setImageDrawable(appIcon);

            playStoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Utility.launchPackage(AppManagerActivity3.this, marketApp);
                }
            });
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already filled the recent strip for the first resume.
        if(!isFirstTime)
            refreshRecentApps();
        setPlayStoreClick();
        isFirstTime = false;
    }

    /**
     * Hides the recent strip and its five slots. Then, 100 ms later, it shows the slots for the
     * entries at indexes 11 to 15 of the semicolon-separated "recentPackages" preference: slot 8
     * gets entry 11, slot 9 gets entry 12, and so on. With 13 entries only slots 8 and 9 show. An
     * empty preference splits into one empty string, so everything stays hidden.
     */
    private void refreshRecentApps(){
        final ImageButton recentButton8 = (ImageButton) findViewById(R.id.recent_button8);
        final ImageButton recentButton9 = (ImageButton) findViewById(R.id.recentButton9);
        final ImageButton recentButton10 = (ImageButton) findViewById(R.id.recentButton10);
        final ImageButton recentButton11 = (ImageButton) findViewById(R.id.recentButton11);
        final ImageButton recentButton12 = (ImageButton) findViewById(R.id.recentButton12);

        final TextView recentText8 = (TextView) findViewById(R.id.recent_text8);
        final TextView recentText9 = (TextView) findViewById(R.id.recentText9);
        final TextView recentText10 = (TextView) findViewById(R.id.recentText10);
        final TextView recentText11 = (TextView) findViewById(R.id.recentText11);
        final TextView recentText12 = (TextView) findViewById(R.id.recentText12);

        // Everything starts hidden, so slots filled from an earlier, longer list do not stay
        // visible.
        recentLayout.setVisibility(View.GONE);
        recentButton8.setVisibility(View.GONE);
        recentButton9.setVisibility(View.GONE);
        recentButton10.setVisibility(View.GONE);
        recentButton11.setVisibility(View.GONE);
        recentButton12.setVisibility(View.GONE);

        recentText8.setVisibility(View.GONE);
        recentText9.setVisibility(View.GONE);
        recentText10.setVisibility(View.GONE);
        recentText11.setVisibility(View.GONE);
        recentText12.setVisibility(View.GONE);

        // String.split drops trailing empty strings, so a trailing semicolon adds no entry.
        final String[] recentPackages = sharedPrefs.getString("recentPackages", "").split(";");
        Log.d("Panda", "recentPackages = "+recentPackages.length);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The strip becomes visible only when entry 11 exists; each later slot needs a
                // longer list.
                if(recentPackages.length >11){
                    recentLayout.setVisibility(View.VISIBLE);

                    recentButton8.setVisibility(View.VISIBLE);
                    recentText8.setVisibility(View.VISIBLE);

                    // An icon from Utility.getAppInternalIcon is used first. Otherwise the
                    // installed app's icon is scaled to a square of screenWidth /
                    // Utility.iconScale pixels; for example, a 1080-pixel width and an iconScale
                    // of 6 give 180 by 180. If both fail, the button background is set to null.
                    Drawable icon = Utility.getAppInternalIcon(AppManagerActivity3.this, recentPackages[11]);
                    if(icon==null) {
                        try {
                            Drawable originalIcon = getPackageManager().getApplicationIcon(recentPackages[11]);
                            Bitmap bitmap = Utility.drawableToBitmap(originalIcon);
                            Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
                            icon = new BitmapDrawable(getResources(), iconBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(recentPackages[11], 0);
                        // The label drops a fixed prefix. A package that is not found leaves the
                        // label text as it was.
                        String appName = (String) (ai != null ? getPackageManager().getApplicationLabel(ai) : "(unknown)");
                        appName = appName.replace("Google ", "");
                        recentText8.setText(appName);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    recentButton8.setBackground(icon);

                    // The launch is posted to run after Utility.launchAppDelayTime milliseconds
                    // rather than at once.
                    recentButton8.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    Utility.launchPackage(AppManagerActivity3.this, recentPackages[11]);
                                }
                            }, Utility.launchAppDelayTime);

                        }
                    });
                    // A down event overlays the selection shape, and up or cancel clears it.
                    // Returning false lets the click listener still fire.
                    recentButton8.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch(motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    recentButton8.setImageResource(R.drawable.app_shape_select);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    recentButton8.setImageResource(R.drawable.app_shape_transparent);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    recentButton8.setImageResource(R.drawable.app_shape_transparent);
                                    break;

                            }
                            return false;
                        }
                    });
                }

                // Slot 9 repeats slot 8's steps for entry 12.
                if(recentPackages.length >12){
                    recentButton9.setVisibility(View.VISIBLE);
                    recentText9.setVisibility(View.VISIBLE);

                    Drawable icon = Utility.getAppInternalIcon(AppManagerActivity3.this, recentPackages[12]);
                    if(icon==null) {
                        try {
                            Drawable originalIcon = getPackageManager().getApplicationIcon(recentPackages[12]);
                            Bitmap bitmap = Utility.drawableToBitmap(originalIcon);
                            Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
                            icon = new BitmapDrawable(getResources(), iconBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(recentPackages[12], 0);
                        String appName = (String) (ai != null ? getPackageManager().getApplicationLabel(ai) : "(unknown)");
                        appName = appName.replace("Google ", "");
                        recentText9.setText(appName);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    recentButton9.setBackground(icon);

                    recentButton9.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    Utility.launchPackage(AppManagerActivity3.this, recentPackages[12]);
                                }
                            }, Utility.launchAppDelayTime);
                        }
                    });
                    recentButton9.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch(motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    recentButton9.setImageResource(R.drawable.app_shape_select);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    recentButton9.setImageResource(R.drawable.app_shape_transparent);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    recentButton9.setImageResource(R.drawable.app_shape_transparent);
                                    break;

                            }
                            return false;
                        }
                    });
                }

                // Slot 10 repeats the same steps for entry 13.
                if(recentPackages.length >13){
                    recentButton10.setVisibility(View.VISIBLE);
                    recentText10.setVisibility(View.VISIBLE);

                    Drawable icon = Utility.getAppInternalIcon(AppManagerActivity3.this, recentPackages[13]);
                    if(icon==null) {
                        try {
                            Drawable originalIcon = getPackageManager().getApplicationIcon(recentPackages[13]);
                            Bitmap bitmap = Utility.drawableToBitmap(originalIcon);
                            Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
                            icon = new BitmapDrawable(getResources(), iconBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(recentPackages[13], 0);
                        String appName = (String) (ai != null ? getPackageManager().getApplicationLabel(ai) : "(unknown)");
                        appName = appName.replace("Google ", "");
                        recentText10.setText(appName);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    recentButton10.setBackground(icon);

                    recentButton10.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    Utility.launchPackage(AppManagerActivity3.this, recentPackages[13]);
                                }
                            }, Utility.launchAppDelayTime);

                        }
                    });
                    recentButton10.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch(motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    recentButton10.setImageResource(R.drawable.app_shape_select);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    recentButton10.setImageResource(R.drawable.app_shape_transparent);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    recentButton10.setImageResource(R.drawable.app_shape_transparent);
                                    break;

                            }
                            return false;
                        }
                    });
                }

                // Slot 11 repeats the same steps for entry 14.
                if(recentPackages.length >14){
                    recentButton11.setVisibility(View.VISIBLE);
                    recentText11.setVisibility(View.VISIBLE);

                    Drawable icon = Utility.getAppInternalIcon(AppManagerActivity3.this, recentPackages[14]);
                    if(icon==null) {
                        try {
                            Drawable originalIcon = getPackageManager().getApplicationIcon(recentPackages[14]);
                            Bitmap bitmap = Utility.drawableToBitmap(originalIcon);
                            Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
                            icon = new BitmapDrawable(getResources(), iconBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(recentPackages[14], 0);
                        String appName = (String) (ai != null ? getPackageManager().getApplicationLabel(ai) : "(unknown)");
                        appName = appName.replace("Google ", "");
                        recentText11.setText(appName);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    recentButton11.setBackground(icon);

                    recentButton11.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    Utility.launchPackage(AppManagerActivity3.this, recentPackages[14]);
                                }
                            }, Utility.launchAppDelayTime);
                        }
                    });
                    recentButton11.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch(motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    recentButton11.setImageResource(R.drawable.app_shape_select);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    recentButton11.setImageResource(R.drawable.app_shape_transparent);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    recentButton11.setImageResource(R.drawable.app_shape_transparent);
                                    break;

                            }
                            return false;
                        }
                    });
                }

                // Slot 12 repeats the same steps for entry 15.
                if(recentPackages.length >15){
                    recentButton12.setVisibility(View.VISIBLE);
                    recentText12.setVisibility(View.VISIBLE);

                    Drawable icon = Utility.getAppInternalIcon(AppManagerActivity3.this, recentPackages[15]);
                    if(icon==null) {
                        try {
                            Drawable originalIcon = getPackageManager().getApplicationIcon(recentPackages[15]);
                            Bitmap bitmap = Utility.drawableToBitmap(originalIcon);
                            Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
                            icon = new BitmapDrawable(getResources(), iconBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(recentPackages[15], 0);
                        String appName = (String) (ai != null ? getPackageManager().getApplicationLabel(ai) : "(unknown)");
                        appName = appName.replace("Google ", "");
                        recentText12.setText(appName);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    recentButton12.setBackground(icon);

                    recentButton12.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    Utility.launchPackage(AppManagerActivity3.this, recentPackages[15]);
                                }
                            }, Utility.launchAppDelayTime);
                        }
                    });
                    recentButton12.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch(motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    recentButton12.setImageResource(R.drawable.app_shape_select);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    recentButton12.setImageResource(R.drawable.app_shape_transparent);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    recentButton12.setImageResource(R.drawable.app_shape_transparent);
                                    break;

                            }
                            return false;
                        }
                    });
                }
                // The strip background fades from the header gray to transparent, starting 1500 ms
                // after this runnable and lasting 1000 ms; ObjectAnimator applies each value
                // through setBackgroundColor. The fade runs even when the strip stays hidden.
                ObjectAnimator colorFade = ObjectAnimator.ofObject(recentLayout, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.light_gray_header_color), getResources().getColor(R.color.transparentColor));
                colorFade.setStartDelay(1500);
                colorFade.setDuration(1000);
                colorFade.start();

            }
        }, 100);

    }

    /**
     * Receives package sizes from the system, on a binder thread rather than the main thread, so
     * the size is stored on the main thread, where the list changes.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded)
                throws RemoteException {

            long cache_size = pStats.cacheSize;
            long data_size = pStats.dataSize;
            long code_size = pStats.codeSize;
            // Adds the cache, data and code sizes; for example, 1,000 + 20,000 + 300,000 bytes
            // stores 321,000.
            final long total_size = cache_size + data_size + code_size;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAppSize(pStats.packageName, total_size);
                }
            });
            // Logged from the calling thread, possibly before the main thread stores the size.
            Log.d("Panda", pStats.packageName+" = "+total_size);

        }
    }

    /**
     * Loads one missing icon off the main thread, then rebinds the list if it loaded. The column
     * number is 1-based here, 1 to 3, unlike the 0-based column used in onActivityResult.
     */
    public class AppIconTask extends AsyncTask<Void, String, String> {
        private int column;
        // The row is taken at the bind, as a search or an uninstall may replace the row list
        // before the task runs.
        private AppRowInfo appRowInfo;

        /**
         * position must be valid in appRowInfoList at construction, which holds when getView
         * creates the task for the row it is binding.
         */
        public AppIconTask(int position, int column){
            this.appRowInfo = appRowInfoList.get(position);
            this.column = column;
        }

        /**
         * Loads only the column asked for and returns an empty string on success. A column outside
         * 1 to 3 loads nothing yet still counts as success, and a package that is not found
         * returns null.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                if(column == 1) {
                    Drawable icon = getPackageManager().getApplicationIcon(appRowInfo.getPackageName1());
                    appRowInfo.setAppIcon1(icon);
                }
                if(column == 2) {
                    Drawable icon = getPackageManager().getApplicationIcon(appRowInfo.getPackageName2());
                    appRowInfo.setAppIcon2(icon);
                }
                if(column == 3) {
                    Drawable icon = getPackageManager().getApplicationIcon(appRowInfo.getPackageName3());
                    appRowInfo.setAppIcon3(icon);
                }
                return "";
            }
            catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Only a loaded icon redraws the list; after a failed load the redraw would start the
            // same load again without end.
            if(result != null)
                appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds appRowInfoList, with one row of up to three app slots per item, and supplies the
     * fast-scroll letters. Its section string must be refreshed with setIndexSections whenever the
     * row list changes, before IndexableListView.updateSections reads it.
     */
    public class AppAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Default section letters until setIndexSections first runs.
         */
        private String indexSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        /**
         * Collects each distinct index letter in row order; rows A, A, B, D give "ABD".
         */
        public void setIndexSections(){
            StringBuilder sectionBuilder = new StringBuilder();
            for(AppRowInfo item : appRowInfoList){
                String sectionLetter = item.getIndexLetter();
                if(!sectionBuilder.toString().contains(sectionLetter))
                    sectionBuilder.append(sectionLetter);
            }

            indexSections = sectionBuilder.toString();
        }

        @Override
        public int getCount() {
            return appRowInfoList.size();
        }

        /**
         * The item is the row's index letter, which getPositionForSection matches against.
         */
        @Override
        public String getItem(int position) {
            return appRowInfoList.get(position).getIndexLetter();
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles row views through ViewHolder and rebinds every field and listener, because a
         * recycled view still carries the previous row's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_apps_index_3x1, parent, false);
                holder = new ViewHolder();
                holder.index_text_view = (TextView) convertView.findViewById(R.id.index_textview);
                holder.app_text_view1 = (TextView) convertView.findViewById(R.id.app_textview1);
                holder.app_text_view2 = (TextView) convertView.findViewById(R.id.app_textview2);
                holder.app_text_view3 = (TextView) convertView.findViewById(R.id.app_textview3);
                holder.app_image_button1 = (ImageButton) convertView.findViewById(R.id.app_imagebutton1);
                holder.app_image_button2 = (ImageButton) convertView.findViewById(R.id.app_imagebutton2);
                holder.app_image_button3 = (ImageButton) convertView.findViewById(R.id.app_imagebutton3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppRowInfo appRowInfo = appRowInfoList.get(position);

            // The letter header shows on the first row of each letter. Repeats use INVISIBLE
            // rather than GONE, so each row keeps the header's space and the columns stay aligned.
            if(position == 0){
                holder.index_text_view.setVisibility(View.VISIBLE);
            }else{
                String preIndexLetter = appRowInfoList.get(position-1).getIndexLetter();
                if(appRowInfo.getIndexLetter().equals(preIndexLetter))
                    holder.index_text_view.setVisibility(View.INVISIBLE);
                else
                    holder.index_text_view.setVisibility(View.VISIBLE);
            }

            holder.index_text_view.setText(appRowInfo.getIndexLetter());
            holder.app_text_view1.setText(appRowInfo.getAppName1());
            holder.app_text_view2.setText(appRowInfo.getAppName2());
            holder.app_text_view3.setText(appRowInfo.getAppName3());

            // A missing icon hides the button behind a blank placeholder. If the column holds a
            // package, it also starts an AppIconTask, whose completion redraws the list so the
            // loaded icon binds here. A column without a package stays invisible.
            if(appRowInfo.getAppIcon1() != null){
                holder.app_image_button1.setVisibility(View.VISIBLE);
                holder.app_image_button1.setBackground(Utility.scaleIcon(AppManagerActivity3.this, appRowInfo.getAppIcon1(), screenWidth, Utility.iconScale));
            }else{
                holder.app_image_button1.setVisibility(View.INVISIBLE);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.blank_144);
                holder.app_image_button1.setBackground(Utility.scaleIcon(AppManagerActivity3.this, logo, screenWidth, Utility.iconScale));

                if(!appRowInfo.getPackageName1().isEmpty()) {
                    AppIconTask appIconTask = new AppIconTask(position, 1);
                    appIconTask.execute();
                }
            }

            // Columns two and three follow the same steps, with AppIconTask columns 2 and 3.
            if(appRowInfo.getAppIcon2() != null){
                holder.app_image_button2.setVisibility(View.VISIBLE);
                holder.app_image_button2.setBackground(Utility.scaleIcon(AppManagerActivity3.this, appRowInfo.getAppIcon2(), screenWidth, Utility.iconScale));
            }else{
                holder.app_image_button2.setVisibility(View.INVISIBLE);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.blank_144);
                holder.app_image_button2.setBackground(Utility.scaleIcon(AppManagerActivity3.this, logo, screenWidth, Utility.iconScale));

                if(!appRowInfo.getPackageName2().isEmpty()) {
                    AppIconTask appIconTask = new AppIconTask(position, 2);
                    appIconTask.execute();
                }
            }

            if(appRowInfo.getAppIcon3() != null){
                holder.app_image_button3.setVisibility(View.VISIBLE);
                holder.app_image_button3.setBackground(Utility.scaleIcon(AppManagerActivity3.this, appRowInfo.getAppIcon3(), screenWidth, Utility.iconScale));
            }else{
                holder.app_image_button3.setVisibility(View.INVISIBLE);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.blank_144);
                holder.app_image_button3.setBackground(Utility.scaleIcon(AppManagerActivity3.this, logo, screenWidth, Utility.iconScale));

                if(!appRowInfo.getPackageName3().isEmpty()) {
                    AppIconTask appIconTask = new AppIconTask(position, 3);
                    appIconTask.execute();
                }
            }

            // The press highlight works as in the recent strip; returning false keeps click and
            // long-click working.
            holder.app_image_button1.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.app_image_button1.setImageResource(R.drawable.app_shape_select);
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.app_image_button1.setImageResource(R.drawable.app_shape_transparent);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.app_image_button1.setImageResource(R.drawable.app_shape_transparent);
                            break;

                    }
                    return false;
                }
            });
            holder.app_image_button2.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.app_image_button2.setImageResource(R.drawable.app_shape_select);
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.app_image_button2.setImageResource(R.drawable.app_shape_transparent);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.app_image_button2.setImageResource(R.drawable.app_shape_transparent);
                            break;

                    }
                    return false;
                }
            });
            holder.app_image_button3.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.app_image_button3.setImageResource(R.drawable.app_shape_select);
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.app_image_button3.setImageResource(R.drawable.app_shape_transparent);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.app_image_button3.setImageResource(R.drawable.app_shape_transparent);
                            break;

                    }
                    return false;
                }
            });

            // Rebinding the long-pressed row, as the redraw on popup dismissal does, stops the
            // shake on all three buttons and clears the mark.
            if(animationPosition == position){
                holder.app_image_button1.clearAnimation();
                holder.app_image_button2.clearAnimation();
                holder.app_image_button3.clearAnimation();
                animationPosition = -1;
            }

            // A long press shakes the icon, marks the row so the shake is cleared later, and opens
            // the menu. Returning true stops the click from firing as well.
            holder.app_image_button1.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(AppManagerActivity3.this, R.anim.shake);
                    holder.app_image_button1.startAnimation(animation);
                    animationPosition = position;
                    popMenu(view, appRowInfo.getPackageName1(), appRowInfo.getAppName1());
                    return true;
                }
            });
            holder.app_image_button2.setOnLongClickListener(new View.OnLongClickListener(){
                @Override

                public boolean onLongClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(AppManagerActivity3.this, R.anim.shake);
                    holder.app_image_button2.startAnimation(animation);
                    animationPosition = position;
                    popMenu(view, appRowInfo.getPackageName2(), appRowInfo.getAppName2());
                    return true;
                }
            });
            holder.app_image_button3.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(AppManagerActivity3.this, R.anim.shake);
                    holder.app_image_button3.startAnimation(animation);
                    animationPosition = position;
                    popMenu(view, appRowInfo.getPackageName3(), appRowInfo.getAppName3());
                    return true;
                }
            });

            // A click on an icon or its label finishes this activity first, then launches the
            // package in that column.
            holder.app_image_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Utility.launchPackage(AppManagerActivity3.this, appRowInfo.getPackageName1());
                }
            });
            holder.app_text_view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Utility.launchPackage(AppManagerActivity3.this, appRowInfo.getPackageName1());
                }
            });

            holder.app_image_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Utility.launchPackage(AppManagerActivity3.this, appRowInfo.getPackageName2());
                }
            });
            holder.app_text_view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Utility.launchPackage(AppManagerActivity3.this, appRowInfo.getPackageName2());
                }
            });

            holder.app_image_button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Utility.launchPackage(AppManagerActivity3.this, appRowInfo.getPackageName3());
                }
            });
            holder.app_text_view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Utility.launchPackage(AppManagerActivity3.this, appRowInfo.getPackageName3());
                }
            });

            return convertView;
        }

        /**
         * Returns one single-character section for each letter of indexSections.
         */
        @Override
        public Object[] getSections() {
            String[] sections = new String[indexSections.length()];
            for (int i = 0; i < indexSections.length(); i++)
                sections[i] = String.valueOf(indexSections.charAt(i));
            return sections;
        }

        /**
         * Walks back from the requested section to lower ones and returns the first row whose
         * letter StringMatcher matches; with no match anywhere it returns 0. Section 0 is matched
         * against the digits 0 to 9, whatever letter indexSections holds there, and each other
         * section uses its own letter. Example with the sections "ABD" and index 2: the first D
         * row, else the first B row, else the first digit row, else 0.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = sectionIndex; i >= 0; i--) {
                for (int itemPosition = 0; itemPosition < getCount(); itemPosition++) {
                    if(i == 0){
                        for(int digit = 0; digit<=9; digit++){
                            if(StringMatcher.match(String.valueOf(getItem(itemPosition).charAt(0)), String.valueOf(digit)))
                                return itemPosition;
                        }
                    }else {
                        if (StringMatcher.match(String.valueOf(getItem(itemPosition).charAt(0)), String.valueOf(indexSections.charAt(i))))
                            return itemPosition;
                    }
                }
            }
            return 0;
        }

        /**
         * Every position maps to section 0.
         */
        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }
    }

    /**
     * Caches a row's header, three labels and three icon buttons, found once per inflated view and
     * stored as its tag.
     */
    class ViewHolder{
        TextView index_text_view;
        TextView app_text_view1;
        TextView app_text_view2;
        TextView app_text_view3;
        ImageButton app_image_button1;
        ImageButton app_image_button2;
        ImageButton app_image_button3;
    }

}
