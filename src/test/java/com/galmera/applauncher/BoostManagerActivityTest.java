/*
 * Robolectric tests for BoostManagerActivity. They start real host processes named like app
 * packages, give each one a PSS through the ProcessMemory shadow, and set available memory from
 * the host's /proc/meminfo. Then they check the per-package rows, the boost total and which
 * packages are killed. A plain unit test checks Utility.getTaskInfoList, which merges processes by
 * package and sorts them. The shadow's static PSS map and kill list are shared by every test and
 * are cleared in tearDown, along with the host processes and AppHost state. The tests need bash
 * and a Linux /proc on the host.
 */
package com.galmera.applauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.applauncher.utils.TaskInfo;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The running apps merged per package with their memory; boost kills the checked ones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostManagerActivityTest.ProcessMemory.class)
public class BoostManagerActivityTest {

	/** The host's per-process memory (Robolectric answers null) and a record of every kill. */
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		/**
		 * Keyed by host pid, with values in KB.
		 */
		static final Map<Integer, Integer> pssKb = new HashMap<>();
		static final List<String> killed = new ArrayList<>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				// PSS is reported only in otherPss, and a pid with no entry reports 0.
				infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
			}
			return infos;
		}

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			// The call is recorded instead of killing anything, once per call, so repeated kills
			// of one package show up as repeated entries.
			killed.add(packageName);
		}
	}

	/**
	 * Every process started here; tearDown destroys them so a sleep 60 does not outlive its test.
	 */
	private final List<Process> processes = new ArrayList<>();

	@After
	public void tearDown() {
		for (Process process : processes)
			process.destroy();
		ProcessMemory.pssKb.clear();
		ProcessMemory.killed.clear();
		AppHost.reset();
	}

	/** A host process named as an Android app process, using the given PSS. */
	private void runProcess(String name, int kb) throws Exception {
		// exec -a replaces bash with sleep under the given argv[0], so the process carries a name
		// such as com.boosttest.mail:sync.
		Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 60").start();
		processes.add(process);
		ProcessMemory.pssKb.put((int) process.pid(), kb);
		String cmdline = "";
		// The name only appears after exec, so this polls /proc/<pid>/cmdline up to 100 times, 20
		// ms apart, until it starts with the name and its NUL separator.
		for (int i = 0; i < 100 && !cmdline.startsWith(name + "\0"); i++, Thread.sleep(20))
			cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + process.pid() + "/cmdline")));
	}

	private static void setAvailableMemory(double freeShare) throws IOException {
		// The first line of /proc/meminfo is MemTotal in kB, and field 1 holds the number.
		String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// kB times 1024 gives bytes; for example, 8000000 kB at 0.5 gives availMem 4096000000.
		info.availMem = (long) (Long.parseLong(total) * 1024 * freeShare);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	private static void install(String packageName, String label) {
		AppHost.install(packageName, label);
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRunningAppsPerPackageAndBoostKillsOnlyTheChecked() throws Exception {
		setAvailableMemory(0.5);
		runProcess("com.boosttest.mail", 30000);
		runProcess("com.android.contacts", 80000);
		runProcess("com.boosttest.maps", 10000);
		// mail:sync is mail's second process, so the Mail row merges 30000 + 20000 KB.
		runProcess("com.boosttest.mail:sync", 20000);
		install("com.boosttest.mail", "Mail");
		install("com.boosttest.maps", "Maps");
		install("com.android.contacts", "Contacts");
		BoostManagerActivity boost = Robolectric.buildActivity(BoostManagerActivity.class).setup().get();
		View screen = boost.getWindow().getDecorView();
		ListView list = (ListView) boost.findViewById(R.id.app_manager_listview);
		// Real sleeps between idles give work outside the main looper time to post the rows: up to
		// 100 tries, 50 ms apart, until the list has children.
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++, Thread.sleep(50))
			shadowOf(boost.getMainLooper()).idle();
		assertEquals("50%", text(screen, R.id.percent_textview));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView builds a fresh row for every position, including
			// rows that are not laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.app_title_textview) + ", " + text(row, R.id.app_process_textview) + ", "
					+ text(row, R.id.app_size_textview) + ", " + ((CheckBox) row.findViewById(R.id.app_checkbox)).isChecked());
		}
		// 50000 / 1024 = 48.8 MB, 10000 / 1024 = 9.8 MB and 80000 / 1024 = 78.1 MB. Contacts, on
		// the keep list, comes last and unchecked although it uses the most memory.
		assertEquals(Arrays.asList("Mail, 2 processes, 48.8 MB, true", "Maps, 1 process, 9.8 MB, true",
				"Contacts, 1 process (advised to keep), 78.1 MB, false"), rows);
		// Only checked rows count: 50000 + 10000 = 60000 KB, and 60000 / 1024 = 58.6 MB.
		assertEquals("BOOST (58.6 MB)", text(screen, R.id.boost_button));

		// Child 1 is Maps; unchecking it leaves Mail's 48.8 MB.
		list.getChildAt(1).findViewById(R.id.app_checkbox).performClick();
		assertEquals("BOOST (48.8 MB)", text(screen, R.id.boost_button));
		// Available memory rises from 50% to 60% before the boost, and the boosted text expected
		// below is 10.0.
		setAvailableMemory(0.6);
		boost.findViewById(R.id.boost_button).performClick();
		// Kills are recorded by work that idling alone does not finish, so this waits up to 100 ×
		// 50 ms for three records.
		for (int i = 0; i < 100 && ProcessMemory.killed.size() < 3; i++, Thread.sleep(50))
			shadowOf(boost.getMainLooper()).idle();
		// Advances the main looper 4.5 s, so timed work after the kills has run before the result
		// is read.
		shadowOf(boost.getMainLooper()).idleFor(Duration.ofMillis(4500));
		// Only the checked Mail package is killed, three times; unchecked Maps and kept Contacts
		// never are.
		assertEquals(Arrays.asList("com.boosttest.mail", "com.boosttest.mail", "com.boosttest.mail"), ProcessMemory.killed);
		assertEquals("10.0", text(screen, R.id.boosted_textview));
	}

	@Test
	public void anIconThatFailsToLoadIsNotReloadedWithoutEnd() throws Exception {
		// The app is installed without setApplicationIcon, so it has no icon to load.
		runProcess("com.boosttest.plain", 1000);
		AppHost.install("com.boosttest.plain", "Plain");
		// Held after the process and install exist, so the queued work of the new activity is
		// captured.
		List<Runnable> tasks = AppHost.holdAsyncTasks();
		BoostManagerActivity boost = Robolectric.buildActivity(BoostManagerActivity.class).setup().get();
		// the queued icon loads run round by round; one that fails must not queue itself again
		AppHost.runHeldTasks(tasks, 4);
		// After four rounds nothing is left queued.
		assertEquals(0, tasks.size());
	}

	@Test
	public void mergesProcessesPerPackageThenSortsByMemoryWithTheKeepListLast() {
		// Each TaskInfo takes a package, a process name, a number and the memory; the sums below
		// use only the memory.
		List<TaskInfo> processes = new ArrayList<>(Arrays.asList(new TaskInfo("com.b", "com.b", 1, 100),
				new TaskInfo("com.a", "com.a:remote", 2, 300), new TaskInfo("com.android.contacts", "com.android.contacts", 3, 50),
				new TaskInfo("com.b", "com.b:push", 4, 450), new TaskInfo("com.android.smspush", "com.android.smspush", 5, 70),
				new TaskInfo("com.a", "com.a", 6, 100)));
		List<String> merged = new ArrayList<>();
		for (TaskInfo task : Utility.getTaskInfoList(processes))
			merged.add(task.getPackageName() + " " + task.getMemorySize() + " " + task.getProcessNames() + " "
					+ task.isChecked() + " " + task.isIgnored());
		// com.b (100 + 450 = 550) comes before com.a (300 + 100 = 400), and process names keep
		// their input order. The two keep-list packages follow, unchecked and ignored, smspush 70
		// before contacts 50.
		assertEquals(Arrays.asList("com.b 550 [com.b, com.b:push] true false", "com.a 400 [com.a:remote, com.a] true false",
				"com.android.smspush 70 [com.android.smspush] false true",
				"com.android.contacts 50 [com.android.contacts] false true"), merged);
	}
}
