/*
 * Runs as a sticky foreground service that keeps a launcher notification bar current and tracks
 * which app is in front. onCreate registers one receiver for headset, Bluetooth and app-defined
 * broadcasts. onStartCommand posts the bar as the foreground notification and, on the first start
 * only, starts a polling thread and registers a content observer for image and video changes. The
 * thread and the receiver share the default preferences, moving entries to the front of the
 * semicolon-separated "recentPackages" string and broadcasting "recentUpdateAction", which the
 * same receiver turns into a bar refresh. The launcherBar setting picks which of the two bar
 * objects held in Utility each call uses, and onDestroy ends the loop by clearing
 * isServiceRunning.
 */
package com.galmera.applauncher.services;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.galmera.applauncher.utils.FlashLight;
import com.galmera.applauncher.utils.NotificationLauncherBar;
import com.galmera.applauncher.utils.NotificationLauncherBarExpandable;
import com.galmera.applauncher.utils.Utility;

import java.util.List;

public class ProcessMonitorService extends Service {

    /**
     * Loop condition of the polling thread and the guard against starting a second one; its value
     * is also committed to preferences under Utility.ServiceRunning on each start and on destroy.
     */
    private boolean isServiceRunning = false;
    private Context context;
    private MediaContentObserver contentObserver;
    private AppUpdateReceiver appUpdateReceiver;
    private SharedPreferences sharedPrefs;
    /**
     * Read once in onCreate, with an empty default when unset; the polling loop compares the
     * foreground package against it to decide whether to clear that package's notifications.
     */
    private String galleryPackage;
    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;

    /**
     * Read once in onCreate from the default display; it is handed to the bar constructors and
     * divided by Utility.iconScale for saved icon sizes.
     */
    private int screenWidth;
    /**
     * 0 selects NotificationLauncherBar and any other value the expandable bar. onStartCommand
     * reloads it with a default of 1, so an unset preference picks the expandable bar.
     */
    private int launcherBar = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        context = this;
        contentObserver = new MediaContentObserver(context);
        appUpdateReceiver = new AppUpdateReceiver();

        // One filter mixes system and app-defined actions so a single receiver handles them all;
        // from Android 13 on it is registered as not exported, so app-defined actions reach it
        // only from this app.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("appInfoAddEvent");
        intentFilter.addAction("appInfoRemoveEvent");
        intentFilter.addAction("recentUpdateAction");
        intentFilter.addAction("mediaBroadcastEvent");
        intentFilter.addAction("com.galmera.applauncher.NOTIFICATION_LISTENER");
        intentFilter.addAction("com.galmera.applauncher.ActionHeadphonePluggedEvent");
        intentFilter.addAction("com.galmera.applauncher.ActionHeadphoneUnpluggedEvent");
        intentFilter.addAction("musicActivityBroadcastEvent");
        intentFilter.addAction("flashlightBroadcastEvent");
        intentFilter.addAction("recentRemoveAction");
        intentFilter.addAction(Utility.screenOnBroadcastEvent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(appUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(appUpdateReceiver, intentFilter);

        galleryPackage = sharedPrefs.getString("galleryPackage", "");

        if (Utility.notificationList.size() == 0)
            Utility.clearNotificationExcept(context, galleryPackage);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Measured only here, so later rotations do not change the width the bars and icons are
        // built with.
        screenWidth = display.getWidth();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A repeated start keeps the one polling thread and observer registration it already has.
        boolean wasRunning = isServiceRunning;
        isServiceRunning = true;
        // commit writes synchronously, so the flag is stored before the foreground notification
        // and thread are set up.
        sharedPrefs.edit().putBoolean(Utility.ServiceRunning, isServiceRunning).commit();

        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Reloaded on every start, so a changed bar preference takes effect at the next start;
        // startForeground below depends on it being set first.
        launcherBar = sharedPrefs.getInt(Utility.launcherBar, 1);

        // getActivePackage branches on the same check, so the manager is only used when it was
        // fetched here.
        if (Utility.isVersionAccessible())
            usageStatsManager = (UsageStatsManager)getSystemService(USAGE_STATS_SERVICE);

        // Runs on every start, rebuilding and reposting the bar even when the thread is already
        // running.
        startForeground();
        if (!wasRunning)
        {
            getTopRunningProcess();

            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        }

        // The base implementation returns a sticky start mode, so the system recreates the service
        // after killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {

        // Clearing isServiceRunning below does not interrupt the thread; it leaves the loop only
        // after its current sleep ends and the condition is checked again.
        this.stopForeground(true);
        context.getContentResolver().unregisterContentObserver(contentObserver);
        context.unregisterReceiver(appUpdateReceiver);

        isServiceRunning = false;
        sharedPrefs.edit().putBoolean(Utility.ServiceRunning, isServiceRunning).commit();

        // Cancels whichever bar the last start chose; the bar object itself stays in Utility.
        if (launcherBar == 0)
            Utility.smartNotificationBar.cancelNotification();
        else
            Utility.smartNotificationBarExpandable.cancelNotification();
    }

    /**
     * Both bar types post under Utility.notificationID, so the notification passed to the platform
     * startForeground replaces any earlier bar. An existing bar is cancelled before being rebuilt.
     */
    private void startForeground()
    {
        if (launcherBar == 0)
        {
            // The bars live in static Utility fields and outlive this service instance; a later
            // start reuses the object, keeping the screen width it was first built with.
            if (Utility.smartNotificationBar == null) {
                Utility.smartNotificationBar = new NotificationLauncherBar(this, screenWidth);
            } else {
                Utility.smartNotificationBar.cancelNotification();
            }

            Utility.smartNotificationBar.buildNotification();
            this.startForeground(Utility.notificationID, Utility.smartNotificationBar.getNotification());
        }
        else
        {
            if (Utility.smartNotificationBarExpandable == null) {
                Utility.smartNotificationBarExpandable = new NotificationLauncherBarExpandable(this, screenWidth);
            } else {
                Utility.smartNotificationBarExpandable.cancelNotification();
            }

            Utility.smartNotificationBarExpandable.buildNotification();
            this.startForeground(Utility.notificationID, Utility.smartNotificationBarExpandable.getNotification());
        }
    }

    /**
     * Polls the foreground package every Utility.updateRunningPackageInterval on a plain
     * background thread until isServiceRunning turns false.
     */
    private void getTopRunningProcess()
    {
        new Thread()
        {
            @Override
            public void run() {

                while (isServiceRunning)
                {
                    String runningPackage = getActivePackage();

                    // An empty result means no foreground move was found, so the last stored
                    // package is processed again; moving an entry already at the front leaves the
                    // list unchanged.
                    if (runningPackage.isEmpty())
                    {
                        runningPackage = sharedPrefs.getString(Utility.LastRunningProcess, "");
                    }
                    else
                    {
                        sharedPrefs.edit().putString(Utility.LastRunningProcess, runningPackage).commit();
                    }

                    Log.d("Panda", "top running app = " + runningPackage);

                    // Only launchable packages that are neither the default launcher nor excluded
                    // change the recent list.
                    if (Utility.isPackageLaunchable(context, runningPackage) &&
                            !Utility.getDefaultLauncherPackageName(context).equals(runningPackage) &&
                            !Utility.isExcludedPackages(context, runningPackage))
                    {
                        // These snapshots are taken before the edits below and decide at the end
                        // whether a refresh broadcast is needed.
                        String oriRecentApps = sharedPrefs.getString("recentPackages", "");
                        String oriNewPackages = sharedPrefs.getString("newPackages", "");

                        // The receiver edits the list on the main thread too, so each edit of it
                        // holds the preferences' lock.
                        synchronized (sharedPrefs)
                        {
                            String recentApps = sharedPrefs.getString("recentPackages", "");
                            // Removing the entry and prepending it moves it to the front, for
                            // example "p;q;r;" with q running becomes "p;r;" and then "q;p;r;".
                            recentApps = recentApps.replace(runningPackage + ";", "");
                            recentApps = runningPackage + ";" +  recentApps;
                            sharedPrefs.edit().putString("recentPackages", recentApps).commit();
                        }

                        // A package that has been run is no longer treated as new, so its entry is
                        // dropped from "newPackages".
                        String newPackages = sharedPrefs.getString("newPackages", "");
                        newPackages = newPackages.replace(runningPackage + ";", "");
                        sharedPrefs.edit().putString("newPackages", newPackages).commit();

                        Utility.initRecentPackages(context);
                        // Icon size uses integer division, for example 1080 / 6 gives 180.
                        Utility.saveAppInternalIcon(context, runningPackage, screenWidth / Utility.iconScale);

                        // Opening the gallery app while it has notifications clears them and asks
                        // the bar to refresh.
                        if (runningPackage.equals(galleryPackage) &&
                                Utility.getNotificationNumber(context, galleryPackage) > 0) {
                            Utility.clearNotification(context, galleryPackage);

                            Intent intent = new Intent("recentUpdateAction");
                            sendBroadcast(intent);
                        }

                        // Skips the broadcast only when the package was already first in the old
                        // list and absent from the old new-packages string. With old list "q;p;",
                        // running q sends nothing and running p sends a refresh.
                        if (!(oriRecentApps.startsWith(runningPackage + ";") && !oriNewPackages.contains(runningPackage)))
                        {
                            Intent intent = new Intent("recentUpdateAction");
                            sendBroadcast(intent);
                        }
                    }

                    // Any exception from the sleep is only logged, so an interrupt does not stop
                    // the loop.
                    try {
                        Thread.sleep(Utility.updateRunningPackageInterval);
                    } catch (Exception e) {
                        Log.d("log",e.toString());
                    }
                }
            }
        }.start();
    }

    /*
       Single function responsible for getting the current package name as a string.
       Uses the usage stats manager or the activity manager depending on the build version.
    */
    String getActivePackage() {
        if(Utility.isVersionAccessible()) {
            // UsageStatsManager use is only supported in Lollipop and newer versions
            long endTime = System.currentTimeMillis();
            // Only events in the last five seconds are read, so an app that came to the front
            // earlier yields an empty result and the caller falls back to the stored package.
            long beginTime = endTime - 5000;
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);

            if (usageEvents != null) {
                // keep the latest move-to-foreground event
                UsageEvents.Event event = new UsageEvents.Event();
                // Each event is read into a fresh object and the last foreground move in the
                // stream wins.
                while (usageEvents.hasNextEvent()) {
                    UsageEvents.Event currentEvent = new UsageEvents.Event();
                    usageEvents.getNextEvent(currentEvent);
                    if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        event = currentEvent;
                    }
                }

                // When no foreground move was seen the kept event is the blank placeholder, and
                // the empty string is returned.
                if (event != null && event.getPackageName() != null) {
                    return event.getPackageName();
                }
            }
        }
        else {
            // Takes the first package of the first process in the list the activity manager
            // returns.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
                return runningAppProcesses.get(0).pkgList[0];
            }
        }

        return "";
    }

    /**
     * Relies on startForeground having built the bar that launcherBar selects.
     */
    private void updateNotificationRefreshNumber()
    {
        if (launcherBar == 0)
            Utility.smartNotificationBar.updateNotificationRefreshNumber();
        else
            Utility.smartNotificationBarExpandable.updateNotificationRefreshNumber();
    }

    /**
     * Toggles Utility.powerOnoff, creating a new FlashLight on each switch-on and releasing it on
     * switch-off; the state is shown on the expandable bar regardless of launcherBar.
     */
    private void updateFlashlightStatus()
    {
        if (!Utility.powerOnoff)
        {
            Utility.smartNotificationBarExpandable.updateFlashlightStatus(true);
            Utility.powerOnoff = !Utility.powerOnoff;
            Utility.powerled = new FlashLight();
            Utility.powerled.turnOn(true);
            Log.d("Panda","Turn on flashlight");
        }
        else{
            Utility.smartNotificationBarExpandable.updateFlashlightStatus(false);
            Utility.powerOnoff = !Utility.powerOnoff;
            Utility.powerled.turnOff();
            Utility.powerled.cleanUp();
            Log.d("Panda","Turn off flashlight");
        }
    }

    /**
     * Each action is tested in turn rather than by else-if, and every intent carries one action,
     * so at most one branch runs.
     */
    private class AppUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.d("Panda", "HeadSetReceiver" + intent.getAction());
                // A missing state extra gives -1 and falls to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Intent _intent = new Intent("com.galmera.applauncher.ActionHeadphoneUnpluggedEvent");
                        context.sendBroadcast(_intent);
                        sharedPrefs.edit().putBoolean("com.galmera.applauncher.ActionHeadphonePlugged", false).commit();
                        break;
                    case 1:
                        // Puts the headphones entry at the front of the recent list under the same
                        // lock the polling thread uses.
                        synchronized (sharedPrefs) {
                            String recentApps = sharedPrefs.getString("recentPackages", "");
                            recentApps = recentApps.replace("com.galmera.applauncher.headphones;", "");
                            recentApps = "com.galmera.applauncher.headphones;" + recentApps;
                            sharedPrefs.edit().putString("recentPackages", recentApps).commit();
                        }

                        // This app-defined broadcast comes back to this receiver, where the
                        // plugged branch below sets the bar flag and refreshes it.
                        _intent = new Intent("com.galmera.applauncher.ActionHeadphonePluggedEvent");
                        context.sendBroadcast(_intent);
                        sharedPrefs.edit().putBoolean("com.galmera.applauncher.ActionHeadphonePlugged", true).commit();
                        break;
                    default:
                        Log.d("Panda", "I have no idea what the headset state is");
                        break;
                }
            }

            // Any Bluetooth link, not only audio devices, is treated like headphones being plugged
            // or unplugged.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()) ||
                    BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()))
            {
                Log.d("Panda", "HeadSetReceiver" + intent.getAction());

                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                    synchronized (sharedPrefs) {
                        String recentApps = sharedPrefs.getString("recentPackages", "");
                        recentApps = recentApps.replace("com.galmera.applauncher.headphones;", "");
                        recentApps = "com.galmera.applauncher.headphones;" + recentApps;
                        sharedPrefs.edit().putString("recentPackages", recentApps).commit();
                    }

                    Intent _intent = new Intent("com.galmera.applauncher.ActionHeadphonePluggedEvent");
                    context.sendBroadcast(_intent);
                    sharedPrefs.edit().putBoolean("com.galmera.applauncher.ActionHeadphonePlugged", true).commit();
                }

                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    Intent _intent = new Intent("com.galmera.applauncher.ActionHeadphoneUnpluggedEvent");
                    context.sendBroadcast(_intent);
                    sharedPrefs.edit().putBoolean("com.galmera.applauncher.ActionHeadphonePlugged", false).commit();
                }
            }

            if (intent.getAction().equals("appInfoAddEvent")) {
                Log.d("Panda", "refreshAppIcons appInfoAddEvent");

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("appInfoRemoveEvent")) {
                Log.d("Panda", "refreshAppIcons appInfoRemoveEvent");

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("recentUpdateAction")) {
                Log.d("Panda", "refreshAppIcons recentUpdateAction");

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("recentRemoveAction")) {
                Log.d("Panda", "refreshAppIcons recentRemoveAction");

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("mediaBroadcastEvent")) {
                Log.d("Panda", "refreshAppIcons mediaBroadcastEvent");

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("com.galmera.applauncher.NOTIFICATION_LISTENER")) {
                Log.d("Panda", "refreshAppIcons notificationBroadcastEvent");

                updateNotificationRefreshNumber();
            }

            // Reached by the broadcasts sent from the wired and Bluetooth branches above; the flag
            // is set on the bar that launcherBar selects before it refreshes.
            if (intent.getAction().equals("com.galmera.applauncher.ActionHeadphonePluggedEvent")) {
                Log.d("Panda", "refreshAppIcons ActionHeadphonePlugged");

                if (launcherBar == 0)
                    Utility.smartNotificationBar.actionHeadphonePlugged = true;
                else
                    Utility.smartNotificationBarExpandable.actionHeadphonePlugged = true;

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("com.galmera.applauncher.ActionHeadphoneUnpluggedEvent")) {
                Log.d("Panda", "refreshAppIcons ActionHeadphonePlugged");

                if (launcherBar == 0)
                    Utility.smartNotificationBar.actionHeadphonePlugged = false;
                else
                    Utility.smartNotificationBarExpandable.actionHeadphonePlugged = false;

                updateNotificationRefreshNumber();
            }

            if (intent.getAction().equals("musicActivityBroadcastEvent")) {
                Log.d("Panda", "refreshAppIcons musicActivityBroadcastEvent");

                updateNotificationRefreshNumber();
            }

            // Each broadcast flips the flashlight between on and off.
            if (intent.getAction().equals("flashlightBroadcastEvent")) {
                Log.d("Panda", "refreshAppIcons flashlightBroadcastEvent");

                updateFlashlightStatus();
            }

            if (intent.getAction().equals("screenOnBroadcastEvent")) {
                Log.d("Panda", "refreshAppIcons screenOnBroadcastEvent");

                updateNotificationRefreshNumber();
            }

        }
    }

}
