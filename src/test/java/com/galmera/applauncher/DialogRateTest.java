/*
 * Robolectric test that builds the rating dialog twice in one test and clicks a different button
 * each time, reading the results from the shared default preferences and the application's queue
 * of started activities; AppHost.reset runs after each test.
 */
package com.galmera.applauncher;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate stores RateUs and opens the store page; Later only closes. */
@RunWith(RobolectricTestRunner.class)
public class DialogRateTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void rateStoresRateUsAndOpensTheStorePageLaterOnlyCloses() {
		// Later must be checked first: the preference is shared, so once the Rate click stores
		// RateUs as true the assertFalse below could no longer pass.
		DialogRate later = Robolectric.buildActivity(DialogRate.class).setup().get();
		later.findViewById(R.id.rate_later_button).performClick();
		assertTrue(later.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(Utility.RateUs, false));

		DialogRate rate = Robolectric.buildActivity(DialogRate.class).setup().get();
		rate.findViewById(R.id.rate_rate_button).performClick();
		assertTrue(rate.isFinishing());
		// getNextStartedActivity removes the entry it returns, so this reads the store intent, and
		// it is null if Rate started nothing.
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galmera.applauncher", store.getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(Utility.RateUs, false));
	}
}
