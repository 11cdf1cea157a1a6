package com.galmera.applauncher;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;

import com.galmera.applauncher.services.NotificationListener;
import com.galmera.applauncher.utils.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Sets the host's state the way Android would, for the tests. */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a launchable app with the given label and a main activity that answers extra categories. */
	public static void install(String packageName, String label, String... categories) {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.firstInstallTime = System.currentTimeMillis();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = label;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir;
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		for (String category : categories)
			filter.addCategory(category);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** Gives the app an adaptive launcher icon, as most apps have from Android 8 on. */
	public static void setAdaptiveIcon(String packageName) {
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName,
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
	}

	/** Holds the AsyncTasks started from now on in the returned list instead of running them. */
	public static List<Runnable> holdAsyncTasks() {
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		return tasks;
	}

	/** Runs the held tasks round by round with the main looper between: a task queued in one round runs in the next. */
	public static void runHeldTasks(List<Runnable> tasks, int rounds) throws InterruptedException {
		for (int round = 0; round < rounds; round++, Thread.sleep(100)) {
			List<Runnable> queued = new ArrayList<>(tasks);
			tasks.clear();
			for (Runnable task : queued)
				task.run();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
	}

	/** Usage access as the settings screen grants or withdraws it. */
	public static void setUsageAccess(boolean granted) {
		AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
				app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
	}

	/** Notification access as the listener settings screen grants or withdraws it. */
	public static void setNotificationAccess(boolean granted) {
		Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
				granted ? new ComponentName(app(), NotificationListener.class).flattenToString() : "");
	}

	/** Stops the bar's refresh threads and clears the state the app keeps in statics between tests. */
	public static void reset() {
		if (Utility.smartNotificationBar != null)
			Utility.smartNotificationBar.cancelNotification();
		if (Utility.smartNotificationBarExpandable != null)
			Utility.smartNotificationBarExpandable.cancelNotification();
		Utility.smartNotificationBar = null;
		Utility.smartNotificationBarExpandable = null;
		Utility.notificationList.clear();
	}
}
