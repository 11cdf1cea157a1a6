/*
 * Checks that SplashActivity shows the version text and, after 1.25 s of main-looper time, opens
 * MainActivity only when the app is initialised and usage access is granted. Otherwise it opens
 * ActivatePandaActivity. Each test seeds the preference and the access flag through AppHost, and
 * routeAfterSplash does the timing.
 */
package com.galmera.applauncher;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The splash shows the version, then hands on after 1.25 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/**
	 * Starts a fresh splash each call; getNextStartedActivity consumes the queued intent, so a
	 * second call in one test reads only its own hand-off.
	 */
	private String routeAfterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.textview_version)).getText().toString());
		// 1200 ms is just short of the 1250 ms hand-off, so nothing may have started yet; another
		// 100 ms, 1300 ms in all, passes it.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(null, shadowOf(app()).peekNextStartedActivity());
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void opensMainActivityWhenInitialisedAndActivated() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("appInitialization", true).commit();
		AppHost.setUsageAccess(true);
		assertEquals(MainActivity.class.getName(), routeAfterSplash());
	}

	@Test
	public void opensActivationWithoutUsageAccessOrInitialisation() {
		// Each missing condition is tried alone: usage access off with initialisation on, then
		// initialisation off with access on.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("appInitialization", true).commit();
		AppHost.setUsageAccess(false);
		assertEquals(ActivatePandaActivity.class.getName(), routeAfterSplash());
		AppHost.setUsageAccess(true);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("appInitialization", false).commit();
		assertEquals(ActivatePandaActivity.class.getName(), routeAfterSplash());
	}
}
