/*
 * Checks the launcher-bar notification, id 598, that ProcessMonitorService keeps in the
 * foreground. Tests seed installed apps through AppHost, preferences and app-table counts, start
 * the service and send the broadcasts the rest of the app sends. They read the bar by applying its
 * RemoteViews into a throwaway FrameLayout, then clicking a view and reading the activity it
 * started. The bar's refresh thread runs in real time, so awaitSlot polls with sleeps and idles
 * the main looper between reads. setUp shortens the static refresh intervals, and tearDown
 * restores them and clears the flashlight statics, since statics outlive a test.
 */
package com.galmera.applauncher.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galmera.applauncher.AppHost;
import com.galmera.applauncher.AppManagerActivity;
import com.galmera.applauncher.DialogPanda;
import com.galmera.applauncher.MusicActivity;
import com.galmera.applauncher.R;
import com.galmera.applauncher.SingleNotificationActivity;
import com.galmera.applauncher.receivers.ScreenActionReceiver;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.MessageInfo;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher bar notification 598 kept by ProcessMonitorService. */
@RunWith(RobolectricTestRunner.class)
public class ProcessMonitorServiceTest {

	/**
	 * Slot n's button, NEW marker, dot and count view sit at index n − 1 in these four parallel
	 * arrays.
	 */
	private static final int[] SLOTS = {R.id.snBtn1, R.id.snBtn2, R.id.snBtn3, R.id.snBtn4, R.id.snBtn5, R.id.snBtn6, R.id.snBtn7};
	private static final int[] NEWS = {R.id.newImageView1, R.id.newImageView2, R.id.newImageView3, R.id.newImageView4, R.id.newImageView5, R.id.newImageView6, R.id.newImageView7};
	private static final int[] DOTS = {R.id.ll_notification_dot1, R.id.ll_notification_dot2, R.id.ll_notification_dot3, R.id.ll_notification_dot4, R.id.ll_notification_dot5, R.id.ll_notification_dot6, R.id.ll_notification_dot7};
	private static final int[] COUNTS = {R.id.notification_number_textview1, R.id.notification_number_textview2, R.id.notification_number_textview3, R.id.notification_number_textview4, R.id.notification_number_textview5, R.id.notification_number_textview6, R.id.notification_number_textview7};
	private static final String MUSIC = MusicActivity.class.getName();

	/**
	 * Null until startService runs, and set back to null by a test that destroys the service
	 * itself.
	 */
	private ServiceController<ProcessMonitorService> service;

	@Before
	public void setUp() {
		// The bar's refresh thread checks for work every 2 s; shortened so tests wait less.
		Utility.updateInterval = 20;
		// No wait between icon updates during tests; tearDown restores 50.
		Utility.notificationIconUpdateInterval = 0;
	}

	@After
	public void tearDown() {
		// Skipped when the test never started a service or already destroyed it, so destroy is not
		// called twice.
		if (service != null)
			service.destroy();
		AppHost.reset();
		Utility.updateInterval = 2000;
		Utility.notificationIconUpdateInterval = 50;
		// The flashlight test leaves a torch object in Utility.powerled, so both flashlight
		// statics are reset.
		Utility.powerOnoff = false;
		Utility.powerled = null;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private void startService() {
		// Created and given one start command, start id 1, as the system would start it.
		service = Robolectric.buildService(ProcessMonitorService.class).create().startCommand(0, 1);
	}

	private void send(Intent intent) {
		app().sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to registered receivers before the caller
		// goes on.
		shadowOf(app().getMainLooper()).idle();
	}

	private Notification bar() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the last notification the shadow NotificationManager holds under the bar's id.
		return shadowOf(nm).getNotification(598);
	}

	/** Taps the view as the status bar would and returns the activity intent it started, or null. */
	private Intent tapped(RemoteViews views, int id) {
		// Each call inflates a fresh view tree; the click fires the view's PendingIntent, and
		// getNextStartedActivity consumes it from the queue.
		views.apply(app(), new FrameLayout(app())).findViewById(id).performClick();
		shadowOf(app().getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Taps the view as the status bar would and names the activity it opened, or null. */
	private String tap(RemoteViews views, int id) {
		Intent started = tapped(views, id);
		return started == null ? null : started.getComponent().getClassName();
	}

	/** Slot n (1-7) of the bar's collapsed or expanded view: the activity it opens, "NEW", then "(count)" when its dot shows. */
	private String slot(boolean big, int n) {
		RemoteViews views = big ? bar().bigContentView : bar().contentView;
		// A separate inflation for reading visibility, since the tap consumes the started intent.
		View view = views.apply(app(), new FrameLayout(app()));
		// For an empty slot tap gives null, and string concatenation turns it into "null", so
		// awaitSlot can wait for "null".
		String text = tap(views, SLOTS[n - 1]);
		if (view.findViewById(NEWS[n - 1]).getVisibility() == View.VISIBLE)
			text += " NEW";
		// With its dot showing, slot 2 of an app with 3 counts reads "com.b.Main (3)"; installed
		// apps open <package>.Main, as the assertions show.
		if (view.findViewById(DOTS[n - 1]).getVisibility() == View.VISIBLE)
			text += " (" + ((TextView) view.findViewById(COUNTS[n - 1])).getText() + ")";
		return text;
	}

	private String awaitSlot(int n, String expected) throws InterruptedException {
		return awaitSlot(false, n, expected);
	}

	/** Waits up to 10 s for the bar's refresh thread to show the expected slot; "null" when it is empty. */
	private String awaitSlot(boolean big, int n, String expected) throws InterruptedException {
		String actual = null;
		// Up to 200 × 50 ms = 10 s; the last value read is returned so a failed assertEquals shows
		// what the bar held.
		for (int i = 0; i < 200 && !expected.equals(actual); i++) {
			Thread.sleep(50);
			// Runs queued main-looper work, such as broadcasts and notification posts, before each
			// read.
			shadowOf(app().getMainLooper()).idle();
			try {
				actual = String.valueOf(slot(big, n));
			} catch (RuntimeException e) {
				// the refresh thread was changing the views meanwhile: read again
			}
		}
		return actual;
	}

	private void setNotificationCount(String packageName, int count) {
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// One row per notification, so a count of 3 means three inserts.
		for (int i = 0; i < count; i++)
			data.insertNotification(packageName);
		data.close();
	}

	@Test
	public void barShowsSevenRecentSlotsWithBadgesAndPandaButton() throws Exception {
		// Eight apps but seven slots: recents a to h put com.a to com.g in slots 1 to 7 and leave
		// com.h out.
		for (char c = 'a'; c <= 'h'; c++)
			AppHost.install("com." + c, "App " + c);
		prefs().edit().putString("recentPackages", "com.a;com.b;com.c;com.d;com.e;com.f;com.g;com.h;")
				.putString("newPackages", "com.a;").commit();
		// The adaptive icon in slot 1 must still give the slot a drawable.
		AppHost.setAdaptiveIcon("com.a");
		startService();
		// The bar itself is the service's foreground notification.
		assertEquals(598, shadowOf(service.get()).getLastForegroundNotificationId());
		// counts as NotificationListener stores them, then its broadcast
		setNotificationCount("com.b", 3);
		send(new Intent(Utility.notificationBroadcastEvent));

		assertEquals("com.b.Main (3)", awaitSlot(2, "com.b.Main (3)"));
		assertEquals("com.a.Main NEW", awaitSlot(1, "com.a.Main NEW"));
		assertEquals("com.g.Main", awaitSlot(7, "com.g.Main"));
		assertNotNull(slotIcon(bar().contentView, 1));
		// layout8, beside the seven slots, opens DialogPanda in both the collapsed and expanded
		// views.
		assertEquals(DialogPanda.class.getName(), tap(bar().contentView, R.id.layout8));
		assertNotNull(bar().bigContentView);
		assertEquals(DialogPanda.class.getName(), tap(bar().bigContentView, R.id.layout8));
	}

	private Drawable slotIcon(RemoteViews views, int n) {
		return ((ImageView) views.apply(app(), new FrameLayout(app())).findViewById(SLOTS[n - 1])).getDrawable();
	}

	@Test
	public void slotsPastAShorterListAreEmptiedInBothViews() throws Exception {
		for (String p : new String[] {"com.a", "com.b", "com.c"})
			AppHost.install(p, p);
		// com.c is third and on the new list, so slot 3 shows NEW with a count.
		prefs().edit().putString("recentPackages", "com.a;com.b;com.c;").putString("newPackages", "com.c;").commit();
		startService();
		setNotificationCount("com.c", 2);
		send(new Intent(Utility.notificationBroadcastEvent));
		assertEquals("com.c.Main NEW (2)", awaitSlot(3, "com.c.Main NEW (2)"));
		// c is uninstalled: PackageChangeBroadcast drops it from the list, then broadcasts
		prefs().edit().putString("recentPackages", "com.a;com.b;").commit();
		send(new Intent(Utility.appInfoRemoveEvent));
		// Slot 3 must be emptied in both the collapsed and expanded views: no target and no icon.
		for (boolean big : new boolean[] {false, true}) {
			assertEquals("null", awaitSlot(big, 3, "null"));
			assertNull(slotIcon(big ? bar().bigContentView : bar().contentView, 3));
		}
		// Slot 2 is left as it was.
		assertEquals("com.b.Main", slot(false, 2));
	}

	@Test
	public void normalBarHasSlotsAndPandaButtonButNoToolMenu() throws Exception {
		AppHost.install("com.a", "A");
		// launcherBar 0 selects the normal bar: no expanded view, so no tool menu.
		prefs().edit().putString("recentPackages", "com.a;").putInt(Utility.launcherBar, 0).commit();
		startService();
		assertNotNull(Utility.smartNotificationBar);
		assertNull(bar().bigContentView);
		assertEquals("com.a.Main", awaitSlot(1, "com.a.Main"));
		assertEquals(DialogPanda.class.getName(), tap(bar().contentView, R.id.layout8));
	}

	@Test
	public void foregroundAppMovesToHeadOfRecentsAndLeavesNewList() throws Exception {
		for (String p : new String[] {"com.a", "com.b", "com.c", "com.d"})
			AppHost.install(p, p);
		prefs().edit().putString("recentPackages", "com.a;com.b;com.c;").putString("newPackages", "com.b;com.d;").commit();
		startService();
		// then, within the 5 s the poll looks back: b is the latest app brought to the foreground,
		// c's later move to the background does not count
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent("com.a", now - 300, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usm).addEvent("com.b", now - 200, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usm).addEvent("com.c", now - 100, UsageEvents.Event.MOVE_TO_BACKGROUND);

		// b is the latest app moved to the foreground, so it goes first: "com.a;com.b;com.c;"
		// becomes "com.b;com.a;com.c;".
		assertEquals("com.b.Main", awaitSlot(1, "com.b.Main"));
		assertEquals("com.b;com.a;com.c;", prefs().getString("recentPackages", ""));
		// b leaves the new list, leaving "com.d;", and is stored as the last running process.
		assertEquals("com.d;", prefs().getString("newPackages", ""));
		assertEquals("com.b", prefs().getString(Utility.LastRunningProcess, ""));
	}

	@Test
	public void slotWithNotificationsOpensStoredNotificationOrSingleNotificationActivity() throws Exception {
		String news = "com.particlenews.news";
		String google = "com.google.android.googlequicksearchbox";
		for (String p : new String[] {"com.c", news, "com.e", google})
			AppHost.install(p, p);
		prefs().edit().putString("recentPackages", "com.c;" + news + ";com.e;" + google + ";").commit();
		startService();
		// one unread notification of c as NotificationListener keeps it; news and e have counts only
		Notification posted = new Notification();
		// The stored notification's content intent points at com.c.Chat, so slot 1 opens that
		// instead of the app.
		posted.contentIntent = PendingIntent.getActivity(app(), 0, new Intent().setClassName("com.c", "com.c.Chat"), 0);
		Utility.notificationList.add(new MessageInfo(new StatusBarNotification("com.c", "com.c", 1, null,
				0, 0, posted, Process.myUserHandle(), null, 0)));
		setNotificationCount("com.c", 1);
		setNotificationCount(news, 1);
		setNotificationCount("com.e", 2);
		setNotificationCount(google, 1);
		// Expected here: com.c opens its stored notification, news and google, at count 1 with
		// nothing stored, open SingleNotificationActivity, and com.e, at count 2, opens its own
		// app.
		send(new Intent(Utility.notificationBroadcastEvent));

		assertEquals("com.c.Chat (1)", awaitSlot(1, "com.c.Chat (1)"));
		String single = SingleNotificationActivity.class.getName() + " (1)";
		assertEquals(single, awaitSlot(4, single));
		assertEquals(single, awaitSlot(2, single));
		assertEquals("com.e.Main (2)", awaitSlot(3, "com.e.Main (2)"));
		// each single-notification slot opens its own app's notifications
		assertEquals(news, tapped(bar().contentView, SLOTS[1]).getStringExtra("packageName"));
		assertEquals(google, tapped(bar().contentView, SLOTS[3]).getStringExtra("packageName"));
	}

	@Test
	public void expandedBarToolButtonsOpenTheirApps() {
		// Maps and Gmail come from Utility constants; the other four tools are set through
		// preferences below.
		String[] tools = {"com.files", "com.clock", Utility.MapsPackage, Utility.GmailPackage, "com.web", "com.cam"};
		for (String p : tools)
			AppHost.install(p, p);
		prefs().edit().putString("fileManagerPackage", "com.files").putString("clockPackage", "com.clock")
				.putString("browserPackage", "com.web").putString("cameraPackage", "com.cam").commit();
		startService();
		RemoteViews big = bar().bigContentView;
		assertEquals("com.files.Main", tap(big, R.id.notification_menu_button2));
		// Button 3 opens the launcher's own AppManagerActivity, not a configured package.
		assertEquals(AppManagerActivity.class.getName(), tap(big, R.id.notification_menu_button3));
		assertEquals("com.clock.Main", tap(big, R.id.notification_menu_button4));
		assertEquals(Utility.MapsPackage + ".Main", tap(big, R.id.notification_menu_button5));
		assertEquals(Utility.GmailPackage + ".Main", tap(big, R.id.notification_menu_button6));
		assertEquals("com.web.Main", tap(big, R.id.notification_menu_button7));
		assertEquals("com.cam.Main", tap(big, R.id.notification_menu_button8));
	}

	@Test
	public void flashlightButtonTogglesTorchAndIcon() {
		startService();
		RemoteViews big = bar().bigContentView;
		big.apply(app(), new FrameLayout(app())).findViewById(R.id.notification_menu_button1).performClick();
		shadowOf(app().getMainLooper()).idle();
		// Reads the Camera held by the flashlight object through reflection, to check torch mode
		// and preview.
		Camera camera = ReflectionHelpers.getField(Utility.powerled, "ledCamera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.flashlight_on_notification, flashlightIcon());

		// A second tap must turn the torch off, release the camera and show the off icon.
		big.apply(app(), new FrameLayout(app())).findViewById(R.id.notification_menu_button1).performClick();
		shadowOf(app().getMainLooper()).idle();
		assertFalse(Utility.powerled.getIsOn());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.flashlight_off_notification, flashlightIcon());
	}

	private int flashlightIcon() {
		View view = bar().bigContentView.apply(app(), new FrameLayout(app()));
		// The resource id the drawable was created from tells the on and off icons apart.
		return shadowOf(((ImageView) view.findViewById(R.id.notification_menu_button1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void headphonesPlugPutsEntryFirstWithDotThatOpensMusic() throws Exception {
		AppHost.install("com.a", "A");
		prefs().edit().putString("recentPackages", "com.a;").commit();
		startService();
		// the dot shows until the next refresh: let the first one pass
		assertEquals("com.a.Main", awaitSlot(1, "com.a.Main"));

		// state 1 means plugged in; the music entry goes first with its dot showing an empty
		// count, "()".
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertEquals(MUSIC + " ()", awaitSlot(1, MUSIC + " ()"));
		// The entry is stored in the recents under the package name
		// com.galmera.applauncher.headphones.
		assertEquals("com.galmera.applauncher.headphones;com.a;", prefs().getString("recentPackages", ""));
		assertTrue(prefs().getBoolean(Utility.ActionHeadphonePlugged, false));

		// state 0 means unplugged: the dot goes, the entry stays first and the preference flag
		// becomes false.
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertEquals(MUSIC, awaitSlot(1, MUSIC));
		assertFalse(prefs().getBoolean(Utility.ActionHeadphonePlugged, true));

		// The music entry is put second, so the Bluetooth connect must move it back first and
		// com.a to slot 2.
		prefs().edit().putString("recentPackages", "com.a;com.galmera.applauncher.headphones;").commit();
		send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertEquals(MUSIC + " ()", awaitSlot(1, MUSIC + " ()"));
		assertEquals("com.a.Main", awaitSlot(2, "com.a.Main"));
	}

	@Test
	public void barRefreshesOnEachEventAndOnScreenOn() throws Exception {
		String[] events = {Utility.appInfoAddEvent, Utility.appInfoRemoveEvent, Utility.recentUpdateAction,
				Utility.mediaBroadcastEvent, Utility.notificationBroadcastEvent, Utility.musicActivityBroadcastEvent};
		AppHost.install("com.a", "A");
		AppHost.install("com.b", "B");
		for (int i = 0; i < events.length; i++)
			AppHost.install("com.e" + i, "E" + i);
		// ProcessApp registers the screen receiver only when notification access is granted
		assertFalse(hasScreenReceiver());
		// onCreate is run again so the app's setup sees the newly granted access.
		AppHost.setNotificationAccess(true);
		app().onCreate();
		assertTrue(hasScreenReceiver());
		prefs().edit().putString("recentPackages", "com.a;").commit();
		startService();
		assertEquals("com.a.Main", awaitSlot(1, "com.a.Main"));

		for (int i = 0; i < events.length; i++) {
			// Each round puts a different app first, so a refresh after that event alone is needed
			// to show it; the event name is the failure message.
			prefs().edit().putString("recentPackages", "com.e" + i + ";com.a;").commit();
			send(new Intent(events[i]));
			assertEquals(events[i], "com.e" + i + ".Main", awaitSlot(1, "com.e" + i + ".Main"));
		}
		// the panel removes the first app from recents, then broadcasts
		prefs().edit().putString("recentPackages", "com.a;").commit();
		send(new Intent(Utility.recentRemoveAction));
		assertEquals("com.a.Main", awaitSlot(1, "com.a.Main"));

		// Changed without a broadcast, so only the screen-on refresh can bring com.b first.
		prefs().edit().putString("recentPackages", "com.b;com.a;").commit();
		send(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("com.b.Main", awaitSlot(1, "com.b.Main"));
	}

	/**
	 * True when a ScreenActionReceiver is among the app's registered receivers.
	 */
	private boolean hasScreenReceiver() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof ScreenActionReceiver)
				return true;
		return false;
	}

	@Test
	public void repeatedStartKeepsOnePollingThreadAndOneMediaObserverThatDestroyRemoves() {
		startService();
		// A second start command on the same instance, start id 2.
		service.startCommand(0, 2);
		int threads = 0;
		// Counts threads of classes nested in ProcessMonitorService whose outer instance, the
		// synthetic this$0 field, is this service.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getEnclosingClass() == ProcessMonitorService.class
					&& ReflectionHelpers.getField(thread, "this$0") == service.get())
				threads++;
		assertEquals(1, threads);
		ShadowContentResolver resolver = shadowOf(app().getContentResolver());
		assertEquals(1, resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
		service.destroy();
		// Set to null so tearDown does not destroy the service a second time.
		service = null;
		assertEquals(0, resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
	}
}
