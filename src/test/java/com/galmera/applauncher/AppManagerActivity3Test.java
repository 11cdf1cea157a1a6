/*
 * Tests the all-apps grid under Robolectric. Apps are installed into the shadow package manager
 * and, where the first run would, saved to the app table. Then the activity is built and the main
 * looper idled so its loading completes. Rows are read back as text through the adapter, and
 * long-press menus are driven through the latest PopupMenu. Temporary APK files give backup real
 * bytes to copy, and AppHost.reset after each test clears the statics.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The A-Z grid of apps, its index bar, search, long-press menu, recent apps and store icon. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivity3Test {

	@Rule
	public TemporaryFolder apks = new TemporaryFolder();

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** An installed app with an icon and an APK file; stored = also in the app table as the first run does. */
	private void install(String label, boolean stored) throws Exception {
		// The package name comes from the label, for example "Alpha" becomes "com.t.alpha", which
		// the launch and uninstall checks rely on.
		String packageName = "com.t." + label.toLowerCase();
		AppHost.install(packageName, label);
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(app().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		File apk = apks.newFile(packageName + ".apk");
		// The APK holds the label's bytes, so a backup copy can be compared byte for byte.
		Files.write(apk.toPath(), label.getBytes());
		// Replaces the source path set by AppHost.install with the temporary file, so backup
		// copies a file that exists.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.publicSourceDir = apk.getPath();
		if (stored) {
			AppInfoDataSource data = new AppInfoDataSource(app());
			data.open();
			data.saveAppInfo(new AppInfo(label, packageName));
			data.close();
		}
	}

	private AppManagerActivity3 start(String... labels) throws Exception {
		for (String label : labels)
			install(label, true);
		AppManagerActivity3 grid = Robolectric.buildActivity(AppManagerActivity3.class).setup().get();
		// Advances the main looper by 300 ms so the grid's posted loading work runs before rows
		// are read.
		shadowOf(grid.getMainLooper()).idleFor(Duration.ofMillis(300));
		return grid;
	}

	private static ListView list(Activity grid) {
		return (ListView) grid.findViewById(R.id.apps_listview);
	}

	/** Each row as "letter app1 app2 app3". */
	private static List<String> rows(Activity grid) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list(grid).getCount(); i++) {
			// Builds each row afresh with no recycled view, so rows outside the visible area are
			// read too.
			View row = list(grid).getAdapter().getView(i, null, list(grid));
			String text = "";
			for (int id : new int[] {R.id.index_textview, R.id.app_textview1, R.id.app_textview2, R.id.app_textview3})
				text += ((TextView) row.findViewById(id)).getText() + " ";
			rows.add(text.trim());
		}
		return rows;
	}

	private static String launched(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getPackageName();
	}

	/** Long-presses the app in the shown row and column, then picks the menu item. */
	private static void menu(Activity grid, int row, int column, int item) {
		int[] buttons = {R.id.app_imagebutton1, R.id.app_imagebutton2, R.id.app_imagebutton3};
		// getChildAt counts the rows on screen, so these row numbers match adapter positions only
		// while the list is scrolled to the top.
		list(grid).getChildAt(row).findViewById(buttons[column]).performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the menu's listener directly, as a tap on the item would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void groupsAppsUnderIndexLettersAndTheIndexBarJumpsToALetter() throws Exception {
		// "2048" sorts first under "2". Four A apps fill three columns, so Axe gets a second A
		// row, giving 9 rows under 8 sections.
		AppManagerActivity3 grid = start("Delta", "Alpha", "Apex", "Atlas", "Axe", "Beta", "2048", "Echo", "Fox", "Golf", "Hotel");
		assertEquals(Arrays.asList("2 2048", "A Alpha Apex Atlas", "A Axe", "B Beta", "D Delta", "E Echo",
				"F Fox", "G Golf", "H Hotel"), rows(grid));
		SectionIndexer indexer = (SectionIndexer) list(grid).getAdapter();
		assertEquals(Arrays.asList("2", "A", "B", "D", "E", "F", "G", "H"), Arrays.asList(indexer.getSections()));
		// Each section points at the first row of its letter; B is at 3 because A spans rows 1 and
		// 2.
		int[] firstRows = {0, 1, 3, 4, 5, 6, 7, 8};
		for (int section = 0; section < firstRows.length; section++)
			assertEquals(firstRows[section], indexer.getPositionForSection(section));

		ListView list = list(grid);
		// At 3.5/8 of the height, y times 8 sections over the height gives 3.5, truncated to
		// section 3 ("D"), whose first row is 4.
		float y = list.getHeight() * 3.5f / 8;
		long now = SystemClock.uptimeMillis();
		// Two pixels from the right edge lies inside the index bar, so the list takes this touch
		// for the index.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
		shadowOf(grid.getMainLooper()).idle();
		assertEquals(4, list.getFirstVisiblePosition());

		((EditText) grid.findViewById(R.id.search_edittext)).setText("O");
		shadowOf(grid.getMainLooper()).idle();
		// "O" keeps only apps whose name contains an o in either case: Echo, Fox, Golf and Hotel.
		assertEquals(Arrays.asList("E Echo", "F Fox", "G Golf", "H Hotel"), rows(grid));
		// The same indexer now reports the filtered sections, so the index bar follows the search.
		assertEquals(Arrays.asList("E", "F", "G", "H"), Arrays.asList(indexer.getSections()));
		// Row 1 of the filtered list is "F Fox"; tapping its label launches the app and closes the
		// grid.
		list.getChildAt(1).findViewById(R.id.app_textview1).performClick();
		assertEquals("com.t.fox", launched(grid));
		assertTrue(grid.isFinishing());
	}

	private static void uninstall(AppManagerActivity3 grid, int row, int column, String packageName) {
		menu(grid, row, column, R.id.item_uninstall);
		// Uninstall is started for a result with a package: URI, and the grid reacts to the
		// RESULT_OK handed back to it.
		ShadowActivity.IntentForResult request = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(Uri.parse("package:" + packageName), request.intent.getData());
		shadowOf(grid).receiveResult(request.intent, Activity.RESULT_OK, null);
		// Gives the grid 1300 ms of looper time to handle the result before rows are read again.
		shadowOf(grid.getMainLooper()).idleFor(Duration.ofMillis(1300));
	}

	@Test
	public void longPressMenuActsOnTheAppAndUninstallShiftsOnlyLaterRowsOfItsLetter() throws Exception {
		AppManagerActivity3 grid = start("A1", "A2", "A3", "A4", "A5", "A6", "A7", "B1");
		// Seven A apps make rows of three, three and one.
		assertEquals(Arrays.asList("A A1 A2 A3", "A A4 A5 A6", "A A7", "B B1"), rows(grid));
		menu(grid, 2, 0, R.id.item_info);
		Intent info = shadowOf(grid).getNextStartedActivity();
		assertEquals(DialogAppInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("com.t.a7", info.getStringExtra("package"));
		menu(grid, 2, 0, R.id.item_backup);
		// Backup writes the APK to Utility.backupFolder as the label plus ".apk".
		assertArrayEquals("A7".getBytes(), Files.readAllBytes(new File(Utility.backupFolder, "A7.apk").toPath()));
		menu(grid, 0, 1, R.id.item_open);
		assertEquals("com.t.a2", launched(grid));
		uninstall(grid, 2, 0, "com.t.a7");
		// Removing A7 drops its single-app row.
		assertEquals(Arrays.asList("A A1 A2 A3", "A A4 A5 A6", "B B1"), rows(grid));
		uninstall(grid, 0, 1, "com.t.a2");
		// Removing A2 pulls the later A apps forward one slot, so A4 moves up into the first row,
		// while the B row is unchanged.
		assertEquals(Arrays.asList("A A1 A3 A4", "A A5 A6", "B B1"), rows(grid));
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// Eight stored apps minus the two uninstalled leaves six in the table.
		assertEquals(6, data.getAppInfoList().size());
		data.close();
	}

	@Test
	public void iconLoadsQueuedBeforeASearchKeepToTheirRowsAndAFailedOneIsNotRetriedWithoutEnd() throws Exception {
		// Icon loads the grid queues from here on wait in this list until they are run.
		List<Runnable> iconTasks = AppHost.holdAsyncTasks();
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// These apps are only in the table, not in the package manager, so their icon loads cannot
		// find them.
		for (String label : new String[] {"Alpha", "Beta", "Cat"})
			data.saveAppInfo(new AppInfo(label, "com.t." + label.toLowerCase()));
		data.close();
		AppManagerActivity3 grid = start();
		((EditText) grid.findViewById(R.id.search_edittext)).setText("Alpha");
		// the queued icon loads run round by round; one that fails must not queue itself again
		AppHost.runHeldTasks(iconTasks, 3);
		// An empty list after three rounds shows that the chain of loads came to an end.
		assertEquals(0, iconTasks.size());
		// Loads queued before the search must not bring other apps back into the filtered rows.
		assertEquals(Arrays.asList("A Alpha"), rows(grid));
	}

	@Test
	public void showsFiveMoreRecentAppsAndTheStore() throws Exception {
		String recent = "";
		// Sixteen recent packages are stored, r0 to r15, but only r11 to r15 are installed.
		for (int i = 0; i < 16; i++) {
			if (i >= 11)
				install("R" + i, false);
			recent += "com.t.r" + i + ";";
		}
		// The preference holds package names, each followed by ";".
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("recentPackages", recent).commit();
		// An adaptive icon for r11; the check below expects its recent button to carry a
		// BitmapDrawable.
		AppHost.setAdaptiveIcon("com.t.r11");
		AppHost.install("com.android.vending", "Play Store");
		AppManagerActivity3 grid = start();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.recent_layout).getVisibility());
		// Only the five installed apps appear, in recent slots 8 to 12, from R11 to R15.
		assertEquals("R11", ((TextView) grid.findViewById(R.id.recent_text8)).getText().toString());
		assertTrue(grid.findViewById(R.id.recent_button8).getBackground() instanceof BitmapDrawable);
		assertEquals("R15", ((TextView) grid.findViewById(R.id.recentText12)).getText().toString());
		grid.findViewById(R.id.recentButton12).performClick();
		// Lets 100 ms of looper time pass before the launch from the recent button is checked.
		shadowOf(grid.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("com.t.r15", launched(grid));
		grid.findViewById(R.id.play_store_imageView).performClick();
		// The store icon launches the store package installed above.
		assertEquals("com.android.vending", launched(grid));
	}
}
