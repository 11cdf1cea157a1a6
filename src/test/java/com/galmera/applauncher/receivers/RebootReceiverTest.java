/*
 * Sends BOOT_COMPLETED through the manifest and checks that the receiver starts
 * ProcessMonitorService and sets a repeating alarm. That alarm must start AlarmService every 3
 * hours.
 */
package com.galmera.applauncher.receivers;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.galmera.applauncher.AppHost;
import com.galmera.applauncher.services.AlarmService;
import com.galmera.applauncher.services.ProcessMonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Boot schedules AlarmService every 3 hours and starts the bar's service. */
@RunWith(RobolectricTestRunner.class)
public class RebootReceiverTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void bootSchedulesAlarmServiceEveryThreeHoursAndStartsTheService() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Goes to the receiver the manifest declares; the idle below delivers it on the main
		// looper.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(app().getMainLooper()).idle();
		assertEquals(ProcessMonitorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 3 × 3,600,000 ms = 10,800,000 ms between alarms.
		assertEquals(3 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm's PendingIntent must be for a service, not an activity or broadcast.
		assertEquals(true, shadowOf(alarm.operation).isServiceIntent());
	}
}
