/*
 * Drives ActivatePandaActivity under Robolectric, granting or withdrawing usage and notification
 * access through AppHost the way the settings screens would. Each access row shows either a tick
 * or a button that opens the matching settings screen. The state is checked again after a pause
 * and resume. The second test checks that without usage access Start only shows a toast, even when
 * notification access is granted, and that back does not close the screen.
 */
package com.galmera.applauncher;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation opens the access settings, ticks granted rows, and starts only with usage access. */
@RunWith(RobolectricTestRunner.class)
public class ActivatePandaActivityTest {

	@After
	public void tearDown() {
		// Clears the notification bars and list the app keeps in statics, so they do not carry
		// into the next test.
		AppHost.reset();
	}

	/** "tick,button" visibility of the usage row then the notification row. */
	private static String rows(ActivatePandaActivity activity) {
		// The order fixes the meaning of the result: usage tick, usage button, notification tick,
		// notification button.
		int[] ids = {R.id.activate_ok_2_imageview, R.id.activate_2_button, R.id.activate_ok_3_imageview, R.id.activate_3_button};
		String shown = "";
		for (int id : ids)
			shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return shown;
	}

	@Test
	public void opensAccessSettingsTicksGrantedRowsAndStartsMain() {
		AppHost.setUsageAccess(false);
		AppHost.setNotificationAccess(false);
		ActivityController<ActivatePandaActivity> controller = Robolectric.buildActivity(ActivatePandaActivity.class).setup();
		ActivatePandaActivity activity = controller.get();
		// "0101" means no ticks and both buttons shown, since neither access is granted yet.
		assertEquals("0101", rows(activity));
		activity.findViewById(R.id.activate_2_button).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		activity.findViewById(R.id.activate_3_button).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());

		AppHost.setUsageAccess(true);
		// Only another app's listener is enabled, so the notification row must still show its
		// button, giving "1001" below.
		Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "com.other.app/com.other.app.Listener");
		// Cycles the activity so that its resume runs with the changed access state.
		controller.pause().resume();
		assertEquals("1001", rows(activity));
		AppHost.setNotificationAccess(true);
		controller.pause().resume();
		assertEquals("1010", rows(activity));

		activity.findViewById(R.id.start_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// Starting the main screen also finishes the activation screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutUsageAccessStartOnlyToastsAndBackIsSwallowed() {
		AppHost.setUsageAccess(false);
		AppHost.setNotificationAccess(true);
		ActivatePandaActivity activity = Robolectric.buildActivity(ActivatePandaActivity.class).setup().get();
		activity.findViewById(R.id.start_button).performClick();
		assertEquals(activity.getString(R.string.activate_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A full back press, down then up, must leave the screen open while usage access is
		// missing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
