/*
 * Robolectric tests for DialogAppInfo. open() builds it with extras for a mail app whose APK file
 * it writes, and the tests check the shown fields, the open button, the result each button hands
 * back to the caller, and a size update that arrives off the main thread. result() clicks a button
 * and reads the "uninstall" extra, which holds the package for uninstall and an empty string for
 * backup and details. Each button finishes the dialog, so every case opens a fresh one.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app info dialog shows the app and reports open, uninstall, backup and details. */
@RunWith(RobolectricTestRunner.class)
public class DialogAppInfoTest {

	@Rule
	public TemporaryFolder apks = new TemporaryFolder();

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void aSizeLookedUpForTheDialogArrivesFromABinderThread() throws Exception {
		// Only name and package extras are given here, and no app is installed.
		Intent intent = new Intent(app(), DialogAppInfo.class).putExtra("name", "My Mail").putExtra("package", "com.t.mail");
		DialogAppInfo dialog = Robolectric.buildActivity(DialogAppInfo.class, intent).setup().get();
		PackageStats stats = new PackageStats("com.t.mail");
		stats.codeSize = 2048000;
		RuntimeException[] failure = new RuntimeException[1];
		// A plain Thread stands in for the binder thread. Its exception is kept and rethrown on
		// the test thread, because a throw inside the thread alone would not fail the test.
		Thread binder = new Thread(() -> {
			try {
				dialog.new PkgSizeObserver().onGetStatsCompleted(stats, true);
			} catch (Exception e) {
				failure[0] = new RuntimeException(e);
			}
		});
		binder.start();
		binder.join();
		if (failure[0] != null)
			throw failure[0];
		// Idling runs the view update the observer posted to the main looper; the size text is
		// read only after that.
		shadowOf(dialog.getMainLooper()).idle();
		assertEquals("2 MB", text(dialog, R.id.app_size_textView));
	}

	private DialogAppInfo open() throws Exception {
		AppHost.install("com.t.mail", "My Mail");
		File apk = new File(apks.getRoot(), "mail.apk");
		Files.write(apk.toPath(), "apk".getBytes());
		// Backup copies from publicSourceDir, so it is pointed at the file holding the bytes
		// "apk".
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.t.mail").applicationInfo.publicSourceDir = apk.getPath();
		Intent intent = new Intent(app(), DialogAppInfo.class).putExtra("name", "My Mail").putExtra("package", "com.t.mail")
				.putExtra("version", "2.1").putExtra("size", 1536L).putExtra("date", 1592222400000L);
		return Robolectric.buildActivity(DialogAppInfo.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button and returns the "uninstall" extra of the result, which must be RESULT_OK. */
	private static String result(Activity dialog, int button) {
		dialog.findViewById(button).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return shadowOf(dialog).getResultIntent().getStringExtra("uninstall");
	}

	@Test
	public void showsTheAppAndOpensIt() throws Exception {
		DialogAppInfo dialog = open();
		assertEquals("My Mail", text(dialog, R.id.app_name_textView));
		assertEquals("2.1", text(dialog, R.id.app_version_textView));
		assertEquals("6/15/20", text(dialog, R.id.app_date_textView));
		assertEquals("1.5 KB", text(dialog, R.id.app_size_textView));
		assertEquals("com.t.mail", text(dialog, R.id.app_package_textView));
		dialog.findViewById(R.id.open_button).performClick();
		// AppHost.install gives each package a launcher activity named after the package plus
		// .Main, and open starts it.
		assertEquals("com.t.mail", shadowOf(dialog).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void openOfAnAppWithoutLauncherActivityOnlyCloses() throws Exception {
		DialogAppInfo dialog = open();
		// With that activity removed, open finds nothing to start but still closes the dialog.
		shadowOf(app().getPackageManager()).removeActivity(new ComponentName("com.t.mail", "com.t.mail.Main"));
		dialog.findViewById(R.id.open_button).performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void reportsUninstallBackupAndSystemDetailsToTheCaller() throws Exception {
		// Uninstall passes the package back in the result and leaves removal to the caller.
		assertEquals("com.t.mail", result(open(), R.id.uninstall_button));

		DialogAppInfo dialog = open();
		// The label "My Mail" is saved as MyMail.apk, without the space, holding the file's "apk"
		// bytes.
		assertEquals("", result(dialog, R.id.backup_button));
		assertArrayEquals("apk".getBytes(), Files.readAllBytes(new File(Utility.backupFolder, "MyMail.apk").toPath()));
		Intent backupInfo = shadowOf(dialog).getNextStartedActivity();
		assertEquals(DialogBackupInfo.class.getName(), backupInfo.getComponent().getClassName());
		// The packages extra is semicolon-ended, the same form the app manager's backup uses.
		assertEquals("com.t.mail;", backupInfo.getStringExtra("packages"));

		dialog = open();
		assertEquals("", result(dialog, R.id.app_info_button));
		Intent details = shadowOf(dialog).getNextStartedActivity();
		// The info button opens the system details screen for the package.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.t.mail"), details.getData());
	}
}
