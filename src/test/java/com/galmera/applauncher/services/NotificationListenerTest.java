/*
 * Checks how NotificationListener reacts to notifications from the packages it is set to count. A
 * post stores the notification in Utility.notificationList, raises the package's count in the app
 * table and moves the package to the head of the recents. A removal lowers the count. A cancel
 * broadcast carrying a key cancels that active notification. Each test seeds the counted packages
 * and recents, builds a fresh listener, calls its callbacks directly and reads the counts with
 * count.
 */
package com.galmera.applauncher.services;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.galmera.applauncher.AppHost;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The listener counts notifications of the counted apps, lists them and cancels on request. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

	/**
	 * The three packages written into the counted-package preference in setUp.
	 */
	static final String ORCA = "com.facebook.orca", WHATSAPP = "com.whatsapp", LINE = "jp.naver.line.android";
	ServiceController<NotificationListener> controller;
	NotificationListener listener;

	@Before
	public void setUp() {
		// The recents start with ORCA second, so a post that moves it first shows.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(Utility.definedNotificationPackages, ORCA + ";" + WHATSAPP + ";" + LINE + ";")
				.putString("recentPackages", "a.b;" + ORCA + ";").commit();
		controller = Robolectric.buildService(NotificationListener.class).create();
		listener = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
		AppHost.reset();
	}

	/** A notification as Android hands it to the listener. */
	static StatusBarNotification sbn(String pkg, int id, String ticker) {
		Notification n = new Notification.Builder(app(), "c").setContentTitle("t").setTicker(ticker).build();
		// Same package for both name fields, a zero post time and the current user handle.
		return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0);
	}

	/**
	 * Also used by MediaContentObserverTest; it opens and closes its own data source for each
	 * read.
	 */
	static int count(String pkg) {
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		int count = data.getNotificationNumber(pkg);
		data.close();
		return count;
	}

	@Test
	public void postRaisesCountListsAndMovesAppFirstRemoveLowersCancelBroadcastCancels() {
		StatusBarNotification first = sbn(ORCA, 1, null), second = sbn(ORCA, 2, null);
		listener.onNotificationPosted(first);
		listener.onNotificationPosted(second);
		assertEquals(2, count(ORCA));
		assertEquals(2, Utility.notificationList.size());
		// The newest post is stored at index 0.
		assertSame(second, Utility.notificationList.get(0).getStatusBarNotification());
		assertEquals(ORCA + ";a.b;", PreferenceManager.getDefaultSharedPreferences(app()).getString("recentPackages", ""));
		listener.onNotificationRemoved(first);
		assertEquals(1, count(ORCA));

		// Registers it with the shadow so the cancel broadcast has a key to act on; the idle below
		// delivers the broadcast.
		String key = shadowOf(listener).addActiveNotification(second);
		app().sendBroadcast(new Intent("com.galmera.applauncher.ActionCancelNotification").putExtra("key", key));
		shadowOf(app().getMainLooper()).idle();
		assertEquals(0, listener.getActiveNotifications().length);
	}

	@Test
	public void countsOnlyCountedAppsWhatsAppWithTickerEveryOtherLinePostAndReplacesRepostedId() {
		// A package outside the counted list is neither counted nor listed.
		listener.onNotificationPosted(sbn("other.app", 1, null));
		assertEquals(0, count("other.app"));
		assertEquals(0, Utility.notificationList.size());
		listener.onNotificationPosted(sbn(WHATSAPP, 2, null));
		assertEquals(0, count(WHATSAPP));
		// A WhatsApp post without a ticker does not count; the one with ticker "hi" raises the
		// count to 1.
		listener.onNotificationPosted(sbn(WHATSAPP, 3, "hi"));
		assertEquals(1, count(WHATSAPP));
		for (int i = 0; i < 3; i++)
			listener.onNotificationPosted(sbn(LINE, 10 + i, null));
		// Three LINE posts in a row raise its count by only 2.
		assertEquals(2, count(LINE));
		listener.onNotificationPosted(sbn(ORCA, 4, null));
		listener.onNotificationPosted(sbn(LINE, 20, null));
		// After an ORCA post in between, the next LINE post counts again, so LINE reaches 3.
		assertEquals(3, count(LINE));
		// Eight posts so far, and the other.app one was not listed, so all seven from counted
		// packages are listed, counted or not.
		assertEquals(7, Utility.notificationList.size());
		listener.onNotificationPosted(sbn(ORCA, 4, null));
		// Reposting ORCA id 4 raises its count to 2 but replaces its entry, so the list stays at
		// 7.
		assertEquals(2, count(ORCA));
		assertEquals(7, Utility.notificationList.size());
	}

	@Test
	public void removalsLowerCountToZeroNeverBelowAndEmptyListClearsAllButGallery() {
		StatusBarNotification first = sbn(ORCA, 1, null), second = sbn(ORCA, 2, null);
		listener.onNotificationPosted(first);
		listener.onNotificationPosted(second);
		// Removes the same notification three times: the count goes 2, 1, 0, then stays 0.
		for (int expected = 1; expected >= -1; expected--) {
			listener.onNotificationRemoved(second);
			assertEquals(Math.max(expected, 0), count(ORCA));
		}
		StatusBarNotification again = sbn(WHATSAPP, 5, "hi");
		listener.onNotificationPosted(again);
		listener.onNotificationPosted(again);
		// Posting one notification twice counts 2, yet the single removal below brings it to 0.
		assertEquals(2, count(WHATSAPP));
		listener.onNotificationRemoved(again);
		assertEquals(0, count(WHATSAPP));

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("galleryPackage", "g.p").commit();
		listener.onNotificationPosted(sbn(WHATSAPP, 6, "hi"));
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		data.insertNotification("g.p");
		data.close();
		// Emptying the list before the removal: WhatsApp's count falls from 1 to 0 while the
		// gallery's inserted count of 1 stays.
		Utility.notificationList.clear();
		listener.onNotificationRemoved(first);
		assertEquals(0, count(WHATSAPP));
		assertEquals(1, count("g.p"));
	}

	@Test
	public void sameIdFromTwoAppsKeepsBothEntriesAndRemovalTouchesOnlyItsOwnApp() {
		// Both notifications have id 1 but come from different packages.
		StatusBarNotification orca = sbn(ORCA, 1, null), whatsapp = sbn(WHATSAPP, 1, "hi");
		listener.onNotificationPosted(orca);
		listener.onNotificationPosted(whatsapp);
		assertEquals(2, Utility.notificationList.size());
		listener.onNotificationRemoved(orca);
		assertEquals(0, count(ORCA));
		assertEquals(1, count(WHATSAPP));
		// The WhatsApp entry left in the list stays unread after ORCA's removal.
		assertFalse(Utility.notificationList.get(0).isRead());
	}

	@Test
	public void belowApi33CancelReceiverTakesBroadcastsOnlyFromThisAppsSigner() throws Exception {
		// The listener from setUp is destroyed, so only the one built below at API 32 holds a
		// cancel receiver.
		controller.destroy();
		int sdk = Build.VERSION.SDK_INT;
		// Only the creation runs at SDK 32; the finally block restores the real level even if
		// create throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			controller = Robolectric.buildService(NotificationListener.class).create();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		listener = controller.get();
		String cancel = "com.galmera.applauncher.ActionCancelNotification", permission = null;
		// Finds the permission required of senders by the receiver registered for the cancel
		// action.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers())
			if (wrapper.intentFilter.hasAction(cancel))
				permission = wrapper.broadcastPermission;
		// A null permission would let any app send the cancel broadcast, which is what the message
		// says.
		assertNotNull("any app may send it", permission);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app().getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
		// A broadcast from this app must still get through the permission and cancel the
		// notification.
		String key = shadowOf(listener).addActiveNotification(sbn(ORCA, 1, null));
		app().sendBroadcast(new Intent(cancel).putExtra("key", key));
		shadowOf(app().getMainLooper()).idle();
		assertEquals(0, listener.getActiveNotifications().length);
	}
}
