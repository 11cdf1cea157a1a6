/*
 * Checks that the manifest's package-change receivers keep the app table and the recent and new
 * package lists in step with installs and removals. They also announce appInfoAddEvent or
 * appInfoRemoveEvent. packageEvent delivers the system broadcast to the receivers directly and
 * returns the latest broadcast the app sent. storedName and the raw preferences let the tests
 * check the results.
 */
package com.galmera.applauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galmera.applauncher.AppHost;
import com.galmera.applauncher.utils.AppInfoDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An installed app joins the app table, recent and new lists; a removed one leaves them. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeBroadcastTest {

	/**
	 * Default shared preferences, seeded in setUp with one recent package, "a.b;", and an empty
	 * new list.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
		prefs.edit().putString("recentPackages", "a.b;").putString("newPackages", "").commit();
	}

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** Android tells the app of an install or removal; returns the event the app then announces. */
	private Intent packageEvent(String action, String pkg) {
		// Android names the package in a "package:" data URI, as the receiver expects it.
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// Robolectric keeps the actions of the manifest's filter but drops its data scheme, so
		// sendBroadcast would miss it: the receivers the manifest declares for the action get it here.
		for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(intent))
			receiver.onReceive(app(), intent);
		// Only the last broadcast is returned; if the receiver sent nothing, that is an earlier
		// one, which is why the last test compares counts instead.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/**
	 * Opens its own data source for each read and closes it again; after a removal the stored name
	 * comes back as "".
	 */
	private String storedName(String pkg) {
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		String name = data.getAppInfo(pkg).getAppName();
		data.close();
		return name;
	}

	@Test
	public void installedAppJoinsTableAndListsRemovedAppLeavesThem() {
		// The package must be known to the package manager before the event, so its label "New
		// App" can be stored.
		AppHost.install("com.new.app", "New App");
		Intent added = packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.new.app");
		assertEquals("appInfoAddEvent", added.getAction());
		assertEquals("com.new.app", added.getStringExtra("package"));
		assertEquals("New App", storedName("com.new.app"));
		// The new package goes before the existing entry: "a.b;" becomes "com.new.app;a.b;".
		assertEquals("com.new.app;a.b;", prefs.getString("recentPackages", ""));
		assertEquals("com.new.app;", prefs.getString("newPackages", ""));

		Intent removed = packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.new.app");
		assertEquals("appInfoRemoveEvent", removed.getAction());
		assertEquals("", storedName("com.new.app"));
		assertEquals("a.b;", prefs.getString("recentPackages", ""));
		assertEquals("", prefs.getString("newPackages", ""));
	}

	@Test
	public void installIsNotHiddenByARecentAppWhoseNameStartsWithIt() {
		// The recent list holds a package whose name starts with the new one, so the check for a
		// package already present must compare whole entries.
		prefs.edit().putString("recentPackages", "com.whatsapp.w4b;").commit();
		AppHost.install("com.whatsapp", "WhatsApp");
		assertEquals("appInfoAddEvent", packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.whatsapp").getAction());
		assertEquals("WhatsApp", storedName("com.whatsapp"));
		assertEquals("com.whatsapp;com.whatsapp.w4b;", prefs.getString("recentPackages", ""));
	}

	@Test
	public void dataSourceOpenedAgainAfterCloseReadsTheTable() {
		AppHost.install("com.new.app", "New App");
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.new.app");
		// Closing and reopening the same instance must still give a working database.
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		data.close();
		data.open();
		assertEquals("New App", data.getAppInfo("com.new.app").getAppName());
		data.close();
	}

	@Test
	public void reinstallJoinsRecentsButNotNewListAndKnownAppsAreNotAddedTwice() {
		AppHost.install("com.new.app", "New App");
		// Removing, then adding, models a reinstall of a package already seen once.
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.new.app");
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.new.app");
		assertEquals("com.new.app;a.b;", prefs.getString("recentPackages", ""));
		// A reinstall goes to the front of the recents but stays off the new list.
		assertEquals("", prefs.getString("newPackages", ""));
		assertEquals("New App", storedName("com.new.app"));

		// With recents emptied, a second add for a package already in the table must send no
		// broadcast and leave recents empty.
		prefs.edit().putString("recentPackages", "").commit();
		int sent = shadowOf(app()).getBroadcastIntents().size();
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.new.app");
		assertEquals(sent, shadowOf(app()).getBroadcastIntents().size());
		assertEquals("", prefs.getString("recentPackages", ""));
	}
}
