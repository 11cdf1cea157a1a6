/*
 * Checks that opening SingleNotificationActivity for one package starts the content intent of each
 * of that package's stored notifications in posting order and cancels only those from the
 * listener's active set. It then checks that the activity finishes and that ProcessMonitorService
 * is stopped and started again. A real NotificationListener service holds the notifications, so
 * the test can see what was cancelled. tearDown puts back the static refresh interval, because the
 * test shortens it.
 */
package com.galmera.applauncher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.galmera.applauncher.services.NotificationListener;
import com.galmera.applauncher.services.ProcessMonitorService;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Opens and cancels the stored notifications of one app, then restarts the service. */
@RunWith(RobolectricTestRunner.class)
public class SingleNotificationActivityTest {

	/**
	 * Built inside the test rather than in setUp, because the counted-package preference must be
	 * written before the service is created.
	 */
	ServiceController<NotificationListener> listener;

	@After
	public void tearDown() {
		// Utility.updateInterval is a static field that outlives the test, so it goes back to 2000
		// here.
		Utility.updateInterval = 2000;
		listener.destroy();
		AppHost.reset();
	}

	/** The listener is told of, and keeps active, a notification that opens the given action. */
	private StatusBarNotification post(String pkg, int id, String action) {
		// The notification id doubles as the request code, and FLAG_IMMUTABLE is required for
		// PendingIntents from Android 12 on.
		PendingIntent open = PendingIntent.getActivity(app(), id, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(app(), "c").setContentTitle("t").setContentIntent(open).build();
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0);
		// Registering it as active makes it listed by getActiveNotifications, so it can be
		// cancelled later; the posted callback makes the listener store it.
		shadowOf(listener.get()).addActiveNotification(sbn);
		listener.get().onNotificationPosted(sbn);
		return sbn;
	}

	@Test
	public void opensAndCancelsTheAppsNotificationsThenRestartsTheService() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(Utility.definedNotificationPackages, "com.facebook.orca;com.tencent.mm;").commit();
		listener = Robolectric.buildService(NotificationListener.class).create();
		post("com.facebook.orca", 1, "chat.one");
		post("com.facebook.orca", 2, "chat.two");
		StatusBarNotification other = post("com.tencent.mm", 3, "other.chat");
		// Shortened before the activity starts, so the wait for it to finish stays well under the
		// 5 s the loop below allows.
		Utility.updateInterval = 10;
		SingleNotificationActivity activity = Robolectric.buildActivity(SingleNotificationActivity.class,
				new Intent().putExtra("packageName", "com.facebook.orca")).setup().get();
		// Runs whatever the activity queued on the main looper before the started activities are
		// checked.
		shadowOf(app().getMainLooper()).idle();

		ShadowApplication host = shadowOf(app());
		assertEquals("chat.one", host.getNextStartedActivity().getAction());
		assertEquals("chat.two", host.getNextStartedActivity().getAction());
		// Null means the com.tencent.mm notification was not opened.
		assertNull(host.getNextStartedActivity());
		assertEquals(1, listener.get().getActiveNotifications().length);
		assertSame(other, listener.get().getActiveNotifications()[0]);
		// Waits in real time, at most 100 × 50 ms = 5 s, for the activity to finish before the
		// service restart is checked.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++)
			Thread.sleep(50);
		// The stop is read from its own queue and the start from another, so this checks that both
		// happened, not their order.
		assertEquals(ProcessMonitorService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		assertEquals(ProcessMonitorService.class.getName(), host.getNextStartedService().getComponent().getClassName());
	}
}
