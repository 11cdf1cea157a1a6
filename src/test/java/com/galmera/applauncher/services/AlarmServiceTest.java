/*
 * Checks that AlarmService starts ProcessMonitorService only when no instance is alive and calls
 * stopSelf in both cases. The bar service is created directly through a ServiceController, so its
 * own start is not queued as a started service.
 */
package com.galmera.applauncher.services;

import com.galmera.applauncher.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm's service starts the bar's service only when it is not running, then stops itself. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private AlarmService runAlarm() {
		// Flags 0 and start id 1: one plain start, as the alarm's PendingIntent gives.
		return Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void startsTheServiceOnlyWhenNotRunningAndStopsItself() {
		ServiceController<ProcessMonitorService> bar = Robolectric.buildService(ProcessMonitorService.class).create().startCommand(0, 1);
		AlarmService alarm = runAlarm();
		// Null means AlarmService called no startService while the bar service was running.
		assertNull(shadowOf(app()).getNextStartedService());
		assertTrue(shadowOf(alarm).isStoppedBySelf());
		// Destroying the bar service makes the second alarm see it as not running.
		bar.destroy();
		alarm = runAlarm();
		assertEquals(ProcessMonitorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(shadowOf(alarm).isStoppedBySelf());
	}
}
