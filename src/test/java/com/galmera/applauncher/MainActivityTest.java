/*
 * Robolectric tests that drive MainActivity through small helpers: startMain seeds the welcome
 * flag, builds the activity and waits for the bar's service, table flattens the stored app list,
 * used fakes usage history, and boxes and countedRows click list rows and render their state as
 * strings. Every test shares the app's default preferences and the packages AppHost installs, and
 * AppHost.reset runs after each one. Started and stopped services and started activities come from
 * Robolectric queues where each getNext call removes one entry, so the order of those reads within
 * a test matters.
 */
package com.galmera.applauncher;

import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galmera.applauncher.services.ProcessMonitorService;
import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.time.Duration;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run, welcome, settings, expandable menu, counted apps, rate/feedback/about. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts MainActivity and waits for initData's thread to start the bar's service. */
	private static ActivityController<MainActivity> startMain(boolean welcomed) throws InterruptedException {
		// commit writes synchronously, so the flag is in place before setup runs the activity.
		prefs().edit().putBoolean(Utility.isWelcomeDisplayed, welcomed).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// This consumes the first started service, so later reads of the started-service queue
		// only see restarts caused by the test's own clicks.
		assertEquals(ProcessMonitorService.class.getName(), nextStartedService().getComponent().getClassName());
		return controller;
	}

	private static Intent nextStartedService() throws InterruptedException {
		// Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
		// round so anything queued on the main thread runs before the check; returns null if no
		// service started in that time.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app()).getNextStartedService();
			if (started != null)
				return started;
			Thread.sleep(50);
		}
		return null;
	}

	/** A package the scan sees but Android cannot launch. */
	private static void installUnlaunchable(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	private static String table() {
		AppInfoDataSource source = new AppInfoDataSource(app());
		source.open();
		// Starting and ending with ';' lets callers match whole names: ";com.whatsapp;" matches
		// WhatsApp but not a table holding only com.whatsapp.w4b.
		String packages = ";";
		for (AppInfo info : source.getAppInfoList())
			packages += info.getAppPackage() + ";";
		source.close();
		return packages;
	}

	@Test
	public void firstRunScansAppsPicksDefaultsSeedsListsAndStartsTheBar() throws Exception {
		AppHost.install("com.whatsapp", "WhatsApp");
		AppHost.install("com.whatsapp.w4b", "WhatsApp Business");
		AppHost.install("com.tencent.mm", "WeChat");
		AppHost.install("com.android.chrome", "Chrome");
		AppHost.install("com.android.deskclock", "Clock");
		installUnlaunchable("com.no.launcher");
		AppHost.setAdaptiveIcon("com.whatsapp");
		// Last used 2000, 1000 and 500 ms ago, so the recent list expected below runs most recent
		// first: w4b, whatsapp, chrome.
		used("com.android.chrome", 2000);
		used("com.whatsapp", 1000);
		used("com.whatsapp.w4b", 500);
		startMain(false);

		assertTrue(prefs().getBoolean(Utility.appInitialization, false));
		String table = table();
		assertTrue(table, table.contains(";com.whatsapp;") && table.contains(";com.android.deskclock;"));
		// Installed without a launchable entry, so the scan is expected to leave it out of the
		// table.
		assertFalse(table, table.contains("com.no.launcher"));
		assertEquals("com.android.deskclock", prefs().getString(Utility.clockPackage, ""));
		assertEquals("com.android.chrome", prefs().getString(Utility.browserPackage, ""));
		assertEquals("com.whatsapp", prefs().getString(Utility.fourthMenuPackage, ""));
		assertEquals("com.whatsapp;com.tencent.mm;com.android.deskclock;", prefs().getString(Utility.definedNotificationPackages, ""));
		assertEquals("com.whatsapp.w4b;com.whatsapp;com.android.chrome;", prefs().getString(Utility.recentPackages, ""));
		// The adaptive icon set on WhatsApp is expected as a PNG named after the package in the
		// app's files directory.
		assertTrue(new File(app().getFilesDir(), "com.whatsapp.png").exists());
	}

	/** Usage stats as Android records an app last used the given milliseconds ago. */
	private static void used(String packageName, long ago) {
		long now = System.currentTimeMillis();
		UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		// The first time stamp is one hour (3600000 ms) back, so the recorded window contains the
		// last-use time.
		shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(packageName).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - ago).setLastTimeUsed(now - ago).build());
	}

	@Test
	public void scanRunsOnceAndKeepsOnePhonePackage() throws Exception {
		installUnlaunchable("com.android.phone");
		installUnlaunchable("com.android.server.telecom");
		startMain(true).pause().stop().destroy();
		String table = table();
		// Comparing the two checks with != means exactly one of the two phone packages may be in
		// the table.
		assertTrue(table, table.contains(";com.android.phone;") != table.contains(";com.android.server.telecom;"));
		// Installed after the first scan, so its absence after a second start shows the scan is
		// not repeated.
		AppHost.install("com.later.app", "Later");
		startMain(true);
		assertFalse(table(), table().contains("com.later.app"));
	}

	@Test
	public void fourthMenuKeepsItsOwnStoredAppElsePicksFacebookWhatsAppWeChatLineThenPlay() {
		// With none of the listed apps installed the choice falls back to com.android.vending.
		assertEquals("com.android.vending", fourthMenu(""));
		// Listed from lowest to highest preference, so each install takes over: LINE, then WeChat,
		// WhatsApp and finally Facebook.
		String[] rising = {"jp.naver.line.android", "com.tencent.mm", "com.whatsapp", "com.facebook.katana"};
		for (String packageName : rising) {
			AppHost.install(packageName, packageName);
			assertEquals(packageName, fourthMenu(""));
		}
		// With a browser package stored and a non-empty stored value, that value is expected back
		// unchanged.
		prefs().edit().putString(Utility.browserPackage, "com.android.chrome").commit();
		assertEquals("com.kept.app", fourthMenu("com.kept.app"));
	}

	private static String fourthMenu(String stored) {
		prefs().edit().putString(Utility.fourthMenuPackage, stored).commit();
		Utility.setFourthMenuPackage(app());
		// Reading back with a null default makes a removed key show as null rather than as a
		// package.
		return prefs().getString(Utility.fourthMenuPackage, null);
	}

	@Test
	public void firstMainShowsWelcomeThenFingerHintWhichCloses() throws Exception {
		MainActivity main = startMain(false).get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_welcome).getVisibility());
		// 3500 ms of looper time brings the finger hint while MainActivity is still open; 500 ms
		// more, 4000 in all, finishes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Intent hint = shadowOf(app()).getNextStartedActivity();
		assertEquals(FingerActivity.class.getName(), hint.getComponent().getClassName());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(main.isFinishing());

		FingerActivity finger = Robolectric.buildActivity(FingerActivity.class, hint).setup().get();
		assertNull(finger.findViewById(R.id.finger_imageview).getAnimation());
		// The finger animation only starts after 500 ms, and the activity closes after another
		// 2500, 3000 ms after setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotNull(finger.findViewById(R.id.finger_imageview).getAnimation());
		assertFalse(finger.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(finger.isFinishing());
		// Once welcomed, a fresh start keeps the welcome panel hidden.
		assertEquals(View.GONE, startMain(true).get().findViewById(R.id.ll_welcome).getVisibility());
	}

	@Test
	public void settingsChoicesAreStoredAndRestartTheBarWhereDue() throws Exception {
		MainActivity main = startMain(true).get();
		// This theme stores style 1 and restarts the bar at once, queuing one start and one stop.
		main.findViewById(R.id.nexus_textview).performClick();
		assertEquals(1, prefs().getInt(Utility.panelThemeStyle, 0));
		assertNotNull(nextStartedService());
		assertNotNull(shadowOf(app()).getNextStoppedService());
		main.findViewById(R.id.no_textview).performClick();
		assertFalse(prefs().getBoolean(Utility.appNameDisplay, true));

		// Switching to the normal bar stops the service at once, but its start only appears after
		// 500 ms of looper time.
		main.findViewById(R.id.normal_textview).performClick();
		assertEquals(0, prefs().getInt(Utility.launcherBar, 1));
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertNull(shadowOf(app()).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotNull(shadowOf(app()).getNextStartedService());
		main.findViewById(R.id.galaxy_textview).performClick();
		assertEquals(0, prefs().getInt(Utility.panelThemeStyle, 1));
		// With the normal bar chosen, the theme change is expected to queue no stop; the real
		// sleep gives any late stop time to be queued.
		Thread.sleep(300);
		assertNull(shadowOf(app()).getNextStoppedService());

		// Choosing the expandable bar stores 1 and stops the service, which starts again only once
		// its dialog is cancelled.
		main.findViewById(R.id.expandable_textview).performClick();
		assertEquals(1, prefs().getInt(Utility.launcherBar, 0));
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertNull(shadowOf(app()).getNextStartedService());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(app()).getNextStartedService());
	}

	private static AlertDialog openExpandableMenu(MainActivity main) {
		main.findViewById(R.id.expandable_textview).performClick();
		// Takes the most recent dialog, which is the one the click just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog's boxes as a 0/1 string, clicking first the boxes at the given rows. */
	private static String boxes(AlertDialog dialog, int... clicks) {
		ListView list = dialog.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int row : clicks)
			adapter.getView(row, null, list).findViewById(R.id.cb_notification).performClick();
		String checked = "";
		for (int row = 0; row < adapter.getCount(); row++)
			checked += ((CheckBox) adapter.getView(row, null, list).findViewById(R.id.cb_notification)).isChecked() ? "1" : "0";
		return checked;
	}

	@Test
	public void expandableMenuDialogStoresEightFlagsAndRestartsTheBar() throws Exception {
		AlertDialog dialog = openExpandableMenu(startMain(true).get());
		// Eight default flags; clicking rows 0 and 4 flips them, 1 to 0 and 0 to 1, giving
		// 01111011.
		assertEquals("11110011", boxes(dialog));
		assertEquals("01111011", boxes(dialog, 0, 4));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button saves the flags as the same 0/1 string and starts the bar again.
		assertEquals("01111011", prefs().getString(Utility.expandableNotification, ""));
		assertNotNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void expandableMenuUpgradesSixFlagsAndAllowsAtMostSix() throws Exception {
		prefs().edit().putString(Utility.expandableNotification, "110111").commit();
		AlertDialog dialog = openExpandableMenu(startMain(true).get());
		// A stored six-flag string is shown as eight: 110111 becomes 11010011.
		assertEquals("11010011", boxes(dialog));
		// 11010011 already has five checked; row 4 makes six, so the click on row 5 is refused and
		// it stays 0, giving 11011011.
		assertEquals("11011011", boxes(dialog, 4, 5));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("11011011", prefs().getString(Utility.expandableNotification, ""));
	}

	/** Clicks the switches of the given rows of the counted-apps list, then returns "name:0/1;" per row. */
	private static String countedRows(MainActivity main, int... clicks) {
		ListView list = (ListView) main.findViewById(R.id.lv_notification);
		ListAdapter adapter = list.getAdapter();
		for (int row : clicks)
			adapter.getView(row, null, list).findViewById(R.id.sw_notification).performClick();
		String rows = "";
		for (int row = 0; row < adapter.getCount(); row++) {
			View view = adapter.getView(row, null, list);
			rows += ((TextView) view.findViewById(R.id.tv_name)).getText() + ":"
					+ (((Switch) view.findViewById(R.id.sw_notification)).isChecked() ? 1 : 0) + ";";
		}
		return rows;
	}

	@Test
	public void countedNotificationAppsListInstalledAppsAndSaveOnLeaving() throws Exception {
		AppHost.install("com.whatsapp", "WhatsApp");
		AppHost.install("com.facebook.orca", "Messenger");
		AppHost.install("com.imo.android.imoim", "IMO");
		AppHost.install("com.imo.android.imoimbeta", "IMO beta");
		prefs().edit().putString(Utility.definedNotificationPackages, "com.whatsapp;com.imo.android.imoimbeta;").commit();
		ActivityController<MainActivity> controller = startMain(true);
		// Rows come in the adapter's order, not install order, with the switch on for each stored
		// package.
		assertEquals("Messenger:0;WhatsApp:1;IMO:0;IMO beta:1;", countedRows(controller.get()));
		// Clicking rows 0 and 1 turns Messenger on and WhatsApp off.
		assertEquals("Messenger:1;WhatsApp:0;IMO:0;IMO beta:1;", countedRows(controller.get(), 0, 1));
		// The choice is written as the activity is torn down, in row order: orca, then imoimbeta.
		controller.pause().stop().destroy();
		assertEquals("com.facebook.orca;com.imo.android.imoimbeta;", prefs().getString(Utility.definedNotificationPackages, ""));
	}

	@Test
	public void countedPhoneShowsOnceAndIsSavedFirstUnderBothNames() throws Exception {
		AppHost.install("com.whatsapp", "WhatsApp");
		installUnlaunchable("com.android.server.telecom");
		installUnlaunchable("com.android.phone");
		prefs().edit().putString(Utility.definedNotificationPackages, "com.whatsapp;").commit();
		ActivityController<MainActivity> controller = startMain(true);
		// The two phone packages share a single row labelled com.android.phone; clicking row 1
		// turns it on.
		assertEquals("WhatsApp:1;com.android.phone:1;", countedRows(controller.get(), 1));
		controller.pause().stop().destroy();
		// When on, the phone is saved first under both package names, ahead of the other counted
		// apps.
		assertEquals("com.android.server.telecom;com.android.phone;com.whatsapp;",
				prefs().getString(Utility.definedNotificationPackages, ""));
	}

	@Test
	public void rateOpensStoreAndHidesRowFeedbackMailsAboutShowsVersion() throws Exception {
		ActivityController<MainActivity> controller = startMain(true);
		MainActivity main = controller.get();
		main.findViewById(R.id.rate_button).performClick();
		// Rate opens the store page through a market: URI.
		assertEquals("market://details?id=com.galmera.applauncher", shadowOf(app()).getNextStartedActivity().getDataString());
		// Pausing and resuming refreshes the screen, so the rating row is hidden.
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.ll_rating).getVisibility());

		shadowOf(main).clickMenuItem(R.id.feedback);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback wraps an email intent of type message/rfc822 in a chooser.
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		shadowOf(main).clickMenuItem(R.id.about);
		Intent about = shadowOf(app()).getNextStartedActivity();
		// The captured about intent is replayed into DialogAbout to read the version it shows.
		DialogAbout dialog = Robolectric.buildActivity(DialogAbout.class, about).setup().get();
		assertEquals("V 1.0", ((TextView) dialog.findViewById(R.id.about_version_textview)).getText().toString());
	}

	@Test
	public void withoutStoreRateOpensWebPageAndWithoutMailFeedbackToasts() throws Exception {
		MainActivity main = startMain(true).get();
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galmera.applauncher"));
		// Only the web page resolves; with checkActivities on, Robolectric refuses to start an
		// activity nothing resolves, so the market URI and the mail intent both fail.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(app()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.rate);
		// Rate falls back to the https store page and still records RateUs.
		assertEquals(web.getData(), shadowOf(app()).getNextStartedActivity().getData());
		assertTrue(prefs().getBoolean(Utility.RateUs, false));
		shadowOf(main).clickMenuItem(R.id.feedback);
		// Feedback with no mail app shows the no-email toast instead.
		assertEquals(main.getString(R.string.feedback_no_email), ShadowToast.getTextOfLatestToast());
	}
}
