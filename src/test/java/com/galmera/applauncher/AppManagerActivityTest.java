/*
 * Robolectric tests that drive AppManagerActivity over three installed apps, whose table rows, APK
 * files and icons start() prepares. They check the name, size and date orders, the info dialog
 * intent, uninstalling one app after another, APK backup, the reload after a package broadcast,
 * and that failed icon loads stop. Each test reaches the screen only through its views and the
 * main looper. click() idles the looper after every tap, so posted work has run before an
 * assertion. tearDown calls AppHost.reset after every test.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app manager's list, its sort orders, uninstall and backup of the selected apps. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

	/**
	 * Holds the fake APK files; JUnit deletes the folder and its files after each test.
	 */
	@Rule
	public TemporaryFolder apks = new TemporaryFolder();

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** Installed apps with real APK files, in the app table as the first run stores them. */
	private AppManagerActivity start() throws Exception {
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// The labels mix case so the name sort can be told apart from a plain String compare: a
		// case-insensitive order gives Alpha, beta, Charlie, while compareTo would put Charlie
		// before beta.
		String[] labels = {"beta", "Alpha", "Charlie"};
		for (int i = 0; i < 3; i++) {
			String packageName = "com.t." + labels[i].toLowerCase();
			AppHost.install(packageName, labels[i]);
			shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
			// Each APK file holds its own package name as bytes, so the backup test can tell the
			// copies apart; publicSourceDir points the package at that file.
			File apk = apks.newFile(packageName);
			Files.write(apk.toPath(), packageName.getBytes());
			shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.publicSourceDir = apk.getPath();
			AppInfo info = new AppInfo(labels[i], packageName);
			// By index this gives beta 1000, Alpha 3000 and Charlie 2000, the values the date sort
			// and the info dialog intent are checked against.
			info.setAppDate(new long[] {1000, 3000, 2000}[i]);
			// The rows are stored before the activity is built, so it opens on a table already
			// filled.
			data.saveAppInfo(info);
		}
		data.close();
		// setup() runs the activity through create, start, resume and visible, so the list has
		// laid out its rows and getChildAt can reach them.
		return Robolectric.buildActivity(AppManagerActivity.class).setup().get();
	}

	private static ListView list(Activity manager) {
		return (ListView) manager.findViewById(R.id.app_manager_listview);
	}

	/**
	 * Reads the adapter's items in list order, which is the current sort order.
	 */
	private static List<String> names(Activity manager) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(manager).getCount(); i++)
			names.add(((AppInfo) list(manager).getItemAtPosition(i)).getAppName());
		return names;
	}

	private static void click(Activity manager, int id) {
		manager.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as a re-sort, before the caller asserts.
		shadowOf(manager.getMainLooper()).idle();
	}

	private static CheckBox checkbox(Activity manager, int row) {
		// getChildAt gives the laid-out row at that position, so under the opening name order rows
		// 0 and 2 are Alpha and Charlie.
		return (CheckBox) list(manager).getChildAt(row).findViewById(R.id.app_checkbox);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sortsByNameSizeOrDateAndOpensTheInfoDialog() throws Exception {
		AppManagerActivity manager = start();
		assertEquals(Arrays.asList("Alpha", "beta", "Charlie"), names(manager));
		String[] packages = {"com.t.beta", "com.t.alpha", "com.t.charlie"};
		// The sizes go straight to the activity's own PkgSizeObserver: beta 5000, Alpha 1000 and
		// Charlie 3000 bytes.
		for (int i = 0; i < 3; i++) {
			PackageStats stats = new PackageStats(packages[i]);
			stats.codeSize = new long[] {5000, 1000, 3000}[i];
			manager.new PkgSizeObserver().onGetStatsCompleted(stats, true);
		}
		// 5000 + 1000 + 3000 = 9000 bytes, and 9000 / 1024 ≈ 8.79, shown as 8.8KB and followed by
		// a space.
		assertEquals("3 apps, 8.8KB ", text(manager, R.id.app_info_textview));
		click(manager, R.id.sort_size_textView);
		// The size order is largest first.
		assertEquals(Arrays.asList("beta", "Charlie", "Alpha"), names(manager));
		click(manager, R.id.sort_date_textView);
		// The date order is latest first: Alpha 3000, Charlie 2000, beta 1000.
		assertEquals(Arrays.asList("Alpha", "Charlie", "beta"), names(manager));
		click(manager, R.id.sort_name_textView);
		assertEquals(Arrays.asList("Alpha", "beta", "Charlie"), names(manager));

		// Position 2 under the name order is Charlie, so the intent carries its package, its
		// observed size 3000 and its stored date 2000.
		list(manager).performItemClick(list(manager).getChildAt(2), 2, 0);
		Intent info = shadowOf(manager).getNextStartedActivity();
		assertEquals(DialogAppInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("com.t.charlie", info.getStringExtra("package"));
		assertEquals(3000, info.getLongExtra("size", 0));
		assertEquals(2000, info.getLongExtra("date", 0));
	}

	@Test
	public void uninstallsTheSelectedAppsOneAfterAnother() throws Exception {
		AppManagerActivity manager = start();
		// Rows 0 and 2 are Alpha and Charlie, and the button text counts the checked rows.
		checkbox(manager, 0).performClick();
		checkbox(manager, 2).performClick();
		assertEquals("Uninstall (2)", text(manager, R.id.uninstall_button));
		click(manager, R.id.uninstall_button);
		// Only the first uninstall starts at once; the next one starts when the first result comes
		// back.
		ShadowActivity.IntentForResult first = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(Uri.parse("package:com.t.alpha"), first.intent.getData());
		// RESULT_OK for Alpha takes it off the list and out of the table, even though the test
		// never removes the package.
		shadowOf(manager).receiveResult(first.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult second = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(Uri.parse("package:com.t.charlie"), second.intent.getData());
		// Charlie is cancelled, so it stays, and with no app left nothing more is started.
		shadowOf(manager).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
		shadowOf(manager.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("beta", "Charlie"), names(manager));
		// Charlie, now row 1, is unchecked after the run, and the button drops its count.
		assertFalse(checkbox(manager, 1).isChecked());
		assertEquals("Uninstall", text(manager, R.id.uninstall_button));
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		assertEquals(2, data.getAppInfoList().size());
		data.close();
	}

	@Test
	public void backsUpTheSelectedApksThenListsThem() throws Exception {
		AppManagerActivity manager = start();
		checkbox(manager, 0).performClick();
		checkbox(manager, 2).performClick();
		click(manager, R.id.backup_button);
		// Each copy is named after the label plus .apk and holds the bytes of its source APK.
		assertArrayEquals("com.t.alpha".getBytes(), Files.readAllBytes(new File(Utility.backupFolder, "Alpha.apk").toPath()));
		assertArrayEquals("com.t.charlie".getBytes(), Files.readAllBytes(new File(Utility.backupFolder, "Charlie.apk").toPath()));
		Intent intent = shadowOf(manager).getNextStartedActivity();
		// The packages extra lists each backed-up package followed by a semicolon.
		assertEquals("com.t.alpha;com.t.charlie;", intent.getStringExtra("packages"));
		// The intent the manager started is fed to DialogBackupInfo, which lists the labels one
		// per line and names the folder.
		DialogBackupInfo backupInfo = Robolectric.buildActivity(DialogBackupInfo.class, intent).setup().get();
		assertEquals("Alpha\nCharlie", text(backupInfo, R.id.backup_apps_textview));
		assertEquals("Folder: " + Utility.backupFolder, text(backupInfo, R.id.backup_folder_textview));
	}

	@Test
	public void aNewlyInstalledAppShowsInTheOpenList() throws Exception {
		AppManagerActivity manager = start();
		// Sorting by size first shows that the reload brings back the name order.
		click(manager, R.id.sort_size_textView);
		// Delta is installed but has no row in the table.
		AppHost.install("com.t.delta", "Delta");
		// Robolectric keeps only the actions of manifest filters, so no receiver matches the package: data;
		// the broadcast goes to those its action reaches.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.t.delta"));
		for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(added))
			receiver.onReceive(app(), added);
		// Idling lets the work the receivers posted run before the list is read.
		shadowOf(manager.getMainLooper()).idle();
		assertEquals(Arrays.asList("Alpha", "beta", "Charlie", "Delta"), names(manager));
		// the reloaded list is sorted by name, and the header says so
		assertEquals(manager.getColor(R.color.sortby), ((TextView) manager.findViewById(R.id.sort_name_textView)).getCurrentTextColor());
		// The size header goes back to the unselected gray.
		assertEquals(manager.getColor(R.color.darkGrayColor), ((TextView) manager.findViewById(R.id.sort_size_textView)).getCurrentTextColor());
	}

	@Test
	public void anIconThatFailsToLoadIsNotReloadedWithoutEnd() throws Exception {
		// Tasks are held from here on, so none of the icon loads run during setup.
		List<Runnable> iconTasks = AppHost.holdAsyncTasks();
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// Able is stored in the table but is never installed and has no icon, so its icon load can
		// only fail.
		data.saveAppInfo(new AppInfo("Able", "com.t.able"));
		data.close();
		AppManagerActivity manager = start();
		// the queued icon loads run round by round; one that fails must not queue itself again
		AppHost.runHeldTasks(iconTasks, 3);
		// After three rounds nothing is left queued.
		assertEquals(0, iconTasks.size());
	}
}
