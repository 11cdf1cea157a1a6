/*
 * Robolectric tests for DialogPanda, the panel of recent-app slots, memory gauge, status toggles
 * and quick tools, driven through its public view fields. Slots come from the semicolon-ended
 * recentPackages preference, badges from newPackages, counts from notification rows in
 * AppInfoDataSource, and tool targets from package names stored under Utility's keys. Slot labels
 * are bound in the background, so awaitSlots polls before asserting, and started() reduces the
 * next started intent to one string. Preferences, including the counter behind the rate dialog,
 * carry over between panels built inside one test; tearDown calls AppHost.reset after each test.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.galmera.applauncher.receivers.PackageChangeBroadcast;
import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.MessageInfo;
import com.galmera.applauncher.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.galmera.applauncher.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel opens with its slots, gauge and icons; slot actions; quick tools; closing and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogPandaTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** An installed app with its launcher icon. */
	private static void install(String packageName, String label) {
		AppHost.install(packageName, label);
		// A real 48×48 bitmap icon, so slot buttons get a BitmapDrawable background.
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(app().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	/** The memory in use, as ActivityManager reports it against the MemTotal of /proc/meminfo. */
	private static void setMemoryUse(double percent) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		// MemTotal in kB times 1024 gives bytes.
		long total = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024;
		reader.close();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// The available share is 100 minus the percent; 62.5 leaves 37.5% of the total as
		// availMem.
		info.availMem = (long) (total * (100 - percent) / 100);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	private static void idle(long millis) {
		// Runs main-looper work due within that span, such as gauge animation steps.
		shadowOf(app().getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the slots' background tasks have bound the first {@code slots} labels, then lets the gauge run. */
	private static void awaitSlots(DialogPanda panda, int slots) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, until the label of slot slots - 1 has text.
		for (int i = 0; i < 100 && panda.recentTexts[slots - 1].getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(app().getMainLooper()).idle();
		}
		idle(1000);
	}

	private static DialogPanda open(int slots) throws Exception {
		DialogPanda panda = Robolectric.buildActivity(DialogPanda.class).setup().get();
		awaitSlots(panda, slots);
		return panda;
	}

	private static int resId(ImageView view) {
		// The resource id the drawable was made from, compared against R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String started() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// Gives the class name for an explicit intent, else the data string (a market link or a
		// notification's URI), else the action (settings screens); null when nothing was started.
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getDataString() != null ? intent.getDataString() : intent.getAction();
	}

	private static boolean broadcast(String action) {
		// Sent broadcasts accumulate, so this is true once any broadcast so far had the action.
		for (Intent intent : shadowOf(app()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	@Test
	public void opensWithRecentSlotsBadgesGaugeAndStatusIcons() throws Exception {
		AppHost.install("com.a", "Alpha");
		// com.a gets an adaptive icon, yet its slot button below still ends up with a
		// BitmapDrawable.
		AppHost.setAdaptiveIcon("com.a");
		install("com.b", "Beta");
		// appNameDisplay false hides names: slot 0's label and toolsMenuTexts[1] are GONE even
		// though their text is set.
		prefs().edit().putString("recentPackages", "com.a;com.b;").putString("newPackages", "com.b;")
				.putBoolean(Utility.appNameDisplay, false).commit();
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		// Two notification rows for com.a make slot 0's count visible; com.b has none, so its
		// count layout is GONE.
		data.insertNotification("com.a");
		data.insertNotification("com.a");
		data.close();
		setMemoryUse(62.5);
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// Android answers this moved key from Settings.Global; Robolectric keeps it where the code reads it.
		Settings.System.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		Settings.Global.putInt(app().getContentResolver(), "mobile_data", 0);

		DialogPanda panda = open(2);
		assertEquals("Alpha", panda.recentTexts[0].getText().toString());
		assertTrue(panda.recentButtons[0].getBackground() instanceof BitmapDrawable);
		assertEquals("Beta", panda.recentTexts[1].getText().toString());
		// Two recent packages leave the third slot empty.
		assertEquals("", panda.recentTexts[2].getText().toString());
		assertEquals(View.INVISIBLE, panda.newImageViews[0].getVisibility());
		assertEquals(View.VISIBLE, panda.newImageViews[1].getVisibility());
		assertEquals(View.VISIBLE, panda.notificationLayouts[0].getVisibility());
		assertEquals(View.GONE, panda.notificationLayouts[1].getVisibility());
		assertEquals(View.GONE, panda.recentTexts[0].getVisibility());
		assertEquals(View.GONE, panda.toolsMenuTexts[1].getVisibility());
		// 62.5% in use gives progress 62, truncated rather than rounded.
		assertEquals(62, (int) ReflectionHelpers.getField(panda.memoryArcProgress, "progress"));
		assertEquals("62%", ReflectionHelpers.getField(panda.memoryArcProgress, "bottomText"));
		// menuButtons 4 to 7 are the wifi, bluetooth, airplane and data icons, matching the states
		// set above.
		assertEquals(R.drawable.wifi_on, resId(panda.menuButtons[4]));
		assertEquals(R.drawable.bluetooth_off, resId(panda.menuButtons[5]));
		assertEquals(R.drawable.airplane_mode_on, resId(panda.menuButtons[6]));
		assertEquals(R.drawable.data_off, resId(panda.menuButtons[7]));
	}

	@Test
	public void themeStyleOnePicksTheSecondDrawablesAndColours() throws Exception {
		install("com.a", "Alpha");
		prefs().edit().putString("recentPackages", "com.a;").commit();
		ActivityController<DialogPanda> controller = Robolectric.buildActivity(DialogPanda.class).setup();
		DialogPanda panda = controller.get();
		awaitSlots(panda, 1);
		// Each row holds the expected value for style 0 and then for style 1.
		int[][] expected = { { R.color.panelBackground1, R.color.panelBackground2 },
				{ R.drawable.round_corner_layout_launcher1, R.drawable.round_corner_layout_launcher2 },
				{ R.color.panelText1, R.color.panelText2 }, { R.drawable.calculator, R.drawable.calculator2 },
				{ R.drawable.wifi_on, R.drawable.wifi_on2 }, { R.drawable.flashlight_off, R.drawable.flashlight_off2 } };
		for (int style = 0; style < 2; style++) {
			if (style == 1) {
				prefs().edit().putInt(Utility.panelThemeStyle, 1).commit();
				// Pause and resume make the same panel apply the new theme preference; no new
				// activity is built.
				controller.pause().resume();
				idle(1000);
			}
			// The rows check, in turn, the panelLayout[0] colour, the panelLayout[3] drawable, the
			// slot text colour and the calculator, wifi and flashlight icons.
			assertEquals(app().getColor(expected[0][style]), ((ColorDrawable) panda.panelLayout[0].getBackground()).getColor());
			assertEquals(expected[1][style], shadowOf(panda.panelLayout[3].getBackground()).getCreatedFromResId());
			assertEquals(app().getColor(expected[2][style]), panda.recentTexts[0].getCurrentTextColor());
			assertEquals(expected[3][style], resId(panda.menuButtons[1]));
			assertEquals(expected[4][style], resId(panda.menuButtons[4]));
			assertEquals(expected[5][style], resId(panda.menuButtons[0]));
		}
	}

	@Test
	public void memoryGaugeTurnsYellowFromSeventyFivePercent() throws Exception {
		// 75% in use is where the gauge turns yellow.
		setMemoryUse(75);
		ActivityController<DialogPanda> controller = Robolectric.buildActivity(DialogPanda.class).setup();
		idle(1000);
		// The text Paint is read once; the same object is checked again after resume.
		Paint text = ReflectionHelpers.getField(controller.get().memoryArcProgress, "textPaint");
		assertEquals(app().getColor(R.color.memoryProgressFinishedYellow1),
				(int) ReflectionHelpers.getField(controller.get().memoryArcProgress, "finishedStrokeColor"));
		assertEquals(app().getColor(R.color.memoryTextYellow1), text.getColor());
		// 74.9% gives progress 74 and brings back the normal stroke and white text.
		setMemoryUse(74.9);
		controller.pause().resume();
		idle(1000);
		assertEquals(74, (int) ReflectionHelpers.getField(controller.get().memoryArcProgress, "progress"));
		assertEquals(app().getColor(R.color.memoryProgressFinished1),
				(int) ReflectionHelpers.getField(controller.get().memoryArcProgress, "finishedStrokeColor"));
		assertEquals(app().getColor(R.color.memoryTextWhite1), text.getColor());
	}

	@Test
	public void slotTapOpensTheAppAndLongPressOffersOpenUninstallInfoRemove() throws Exception {
		install("com.a", "Alpha");
		install("com.b", "Beta");
		prefs().edit().putString("recentPackages", "com.a;com.b;").putString("newPackages", "com.b;").commit();
		AppInfo row = new AppInfo("Beta", "com.b");
		// Version 2.1 is stored in the table row, and the info menu passes it on.
		row.setAppVersion("2.1");
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		data.saveAppInfo(row);
		data.insertNotification("com.b");
		data.close();
		DialogPanda panda = open(2);
		// Drops intents started while opening, so started() sees only what the taps start.
		shadowOf(app()).clearNextStartedActivities();

		panda.recentButtons[0].performClick();
		idle(100);
		assertEquals("com.a.Main", started());

		// The long press opens a popup, and its items are fired straight through its listener.
		panda.recentButtons[1].performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();
		menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_open));
		assertEquals("com.b.Main", started());
		menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_uninstall));
		// Uninstall is started for a result, so the panel can act on the outcome.
		ShadowActivity.IntentForResult uninstall = shadowOf(panda).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
		assertEquals(Uri.parse("package:com.b"), uninstall.intent.getData());
		menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_info));
		// The info dialog gets the name, the version from the table row and the package.
		ShadowActivity.IntentForResult info = shadowOf(panda).getNextStartedActivityForResult();
		assertEquals(DialogAppInfo.class.getName(), info.intent.getComponent().getClassName());
		assertEquals("Beta", info.intent.getStringExtra("name"));
		assertEquals("2.1", info.intent.getStringExtra("version"));
		assertEquals("com.b", info.intent.getStringExtra("package"));
		menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_remove));
		idle(100);
		// Remove drops the package from recentPackages and clears the slot.
		assertEquals("com.a;", prefs().getString("recentPackages", null));
		assertEquals("", panda.recentTexts[1].getText().toString());
		// the emptied slot shows no badge or count and opens nothing
		shadowOf(app()).clearNextStartedActivities();
		assertEquals(View.INVISIBLE, panda.newImageViews[1].getVisibility());
		assertEquals(View.GONE, panda.notificationLayouts[1].getVisibility());
		panda.recentButtons[1].performClick();
		panda.recentTexts[1].performClick();
		// A long press on an empty slot is not handled, so performLongClick returns false.
		assertFalse(panda.recentButtons[1].performLongClick());
		idle(100);
		assertNull(started());
	}

	@Test
	public void appUninstalledWhileOpenLeavesItsSlot() throws Exception {
		install("com.a", "Alpha");
		install("com.b", "Beta");
		prefs().edit().putString("recentPackages", "com.a;com.b;").commit();
		DialogPanda panda = open(2);
		// The package is removed first, then PACKAGE_REMOVED is delivered straight to the
		// receiver.
		shadowOf(app().getPackageManager()).removePackage("com.b");
		new PackageChangeBroadcast().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")));
		idle(100);
		// The remaining slot keeps its label.
		assertEquals("Alpha", panda.recentTexts[0].getText().toString());
		assertEquals("", panda.recentTexts[1].getText().toString());
	}

	@Test
	public void slotWithOneNotificationOpensItThroughTheNotificationButGalleryOpensDirectly() throws Exception {
		install("com.a", "Alpha");
		install("com.g", "Gallery");
		// The galleryPackage key marks com.g as the gallery app.
		prefs().edit().putString("recentPackages", "com.a;com.g;").putString(Utility.galleryPackage, "com.g").commit();
		AppInfoDataSource data = new AppInfoDataSource(app());
		data.open();
		data.insertNotification("com.a");
		data.insertNotification("com.g");
		data.close();
		Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("chat://thread/7"));
		Notification notification = new Notification();
		notification.contentIntent = PendingIntent.getActivity(app(), 0, chat, 0);
		StatusBarNotification posted = new StatusBarNotification("com.a", "com.a", 7, "t", 0, 0, notification,
				Process.myUserHandle(), null, 0);
		// Placed in Utility.notificationList, where the panel looks up posted notifications.
		Utility.notificationList.add(new MessageInfo(posted));
		DialogPanda panda = open(2);
		shadowOf(app()).clearNextStartedActivities();

		panda.recentButtons[0].performClick();
		idle(100);
		// With one notification, tapping the slot sends its content intent instead of opening the
		// app.
		assertEquals("chat://thread/7", started());
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		// The last broadcast cancels that notification by its key.
		Intent cancel = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Utility.ActionCancelNotification, cancel.getAction());
		assertEquals(posted.getKey(), cancel.getStringExtra("key"));
		panda.recentButtons[1].performClick();
		idle(100);
		// The gallery has a notification row too, but its slot opens its launcher activity.
		assertEquals("com.g.Main", started());
	}

	@Test
	public void uninstallResultDropsTheSlotOnlyWhenThePackageIsGone() throws Exception {
		install("com.a", "Alpha");
		install("com.b", "Beta");
		prefs().edit().putString("recentPackages", "com.a;com.b;").commit();
		DialogPanda panda = open(2);
		// In attempt 0 the package is still installed and RESULT_OK keeps the slot; in attempt 1
		// it is removed first and the same result drops it.
		for (int attempt = 0; attempt < 2; attempt++) {
			if (attempt == 1)
				shadowOf(app().getPackageManager()).removePackage("com.b");
			panda.recentButtons[1].performLongClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_uninstall));
			shadowOf(panda).receiveResult(shadowOf(panda).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
			assertEquals(attempt == 0 ? "com.a;com.b;" : "com.a;", prefs().getString("recentPackages", null));
		}
	}

	@Test
	public void quickToolsOpenTheirAppsAndScreens() throws Exception {
		// Each tool key gets the package "com." plus the key, labelled with the key plus " app",
		// so the calculator's label is "calculatorPackage app".
		String[] tools = { Utility.calculatorPackage, Utility.clockPackage, Utility.cameraPackage,
				Utility.fileManagerPackage, Utility.galleryPackage };
		SharedPreferences.Editor editor = prefs().edit();
		for (String tool : tools) {
			install("com." + tool, tool + " app");
			editor.putString(tool, "com." + tool);
		}
		editor.commit();
		setMemoryUse(62.5);
		// Camera 0 reports a flash unit, so the flashlight toggle has a torch to switch.
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", flash);
		ActivityController<DialogPanda> controller = Robolectric.buildActivity(DialogPanda.class).setup();
		DialogPanda panda = controller.get();
		idle(1000);
		// toolsMenuTexts[1] and [5] show the calculator and gallery labels.
		assertEquals("calculatorPackage app", panda.toolsMenuTexts[1].getText().toString());
		assertEquals("galleryPackage app", panda.toolsMenuTexts[5].getText().toString());
		shadowOf(app()).clearNextStartedActivities();

		// views and expected pair up by index, 14 each.
		View[] views = { panda.menuButtons[1], panda.menuButtons[2], panda.menuButtons[3], panda.menuButtons[4],
				panda.menuButtons[5], panda.menuButtons[6], panda.menuButtons[7], panda.menuButtons[8],
				panda.toolsMenuButtons[0], panda.toolsMenuButtons[1], panda.toolsMenuButtons[2], panda.moreLayout,
				panda.moreTextview, panda.settingImageview };
		String[] expected = { "com.calculatorPackage.Main", "com.clockPackage.Main", "com.cameraPackage.Main",
				Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
				"com.android.settings.Settings$DataUsageSummaryActivity", Settings.ACTION_SETTINGS,
				"com.fileManagerPackage.Main", "com.galleryPackage.Main", AppManagerActivity.class.getName(),
				AppManagerActivity3.class.getName(), TransparentScreen.class.getName(), MainActivity.class.getName() };
		for (int i = 0; i < views.length; i++) {
			views[i].performClick();
			// started() takes the next started intent, so each tap is compared with what it
			// started.
			assertEquals(expected[i], started());
		}
		// fingerShake is true once these taps have run.
		assertTrue(prefs().getBoolean("fingerShake", false));
		panda.toolLayouts[0].performClick();
		Intent boost = shadowOf(app()).getNextStartedActivity();
		assertEquals(BoostManagerActivity.class.getName(), boost.getComponent().getClassName());
		// The boost screen gets the gauge's percent as a string.
		assertEquals("62%", boost.getStringExtra("memoryUsagePercent"));
		// TransparentScreen forwards to AppManagerActivity3 and finishes at once.
		Activity trampoline = Robolectric.buildActivity(TransparentScreen.class).setup().get();
		assertEquals(AppManagerActivity3.class.getName(), started());
		assertTrue(trampoline.isFinishing());
		prefs().edit().putString(Utility.fileManagerPackage, "").commit();
		panda.toolsMenuButtons[0].performClick();
		// With no file manager stored, the tool opens a market search instead.
		assertEquals("market://search?q=file manager", started());
		// with no app stored, the other tools open nothing
		for (String tool : tools)
			editor.putString(tool, "");
		editor.commit();
		for (View tool : new View[] { panda.menuButtons[1], panda.menuButtons[2], panda.menuButtons[3], panda.toolsMenuButtons[1] })
			tool.performClick();
		// With every key empty, none of these taps starts anything.
		assertNull(started());

		panda.menuButtons[0].performClick();
		// The icon switches at once on the tap.
		assertEquals(R.drawable.flashlight_on, resId(panda.menuButtons[0]));
		// The broadcast comes from work that idling does not run, so this sleeps up to 100 × 50 ms
		// for it.
		for (int i = 0; i < 100 && !broadcast(Utility.ActionFlashlightOn); i++)
			Thread.sleep(50);
		assertTrue(broadcast(Utility.ActionFlashlightOn));
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		controller.pause().stop().destroy();
		// Destroying the panel turns the torch off again.
		assertFalse(shadowOf(cameras).getTorchMode("0"));
	}

	private static boolean closeAsksForRating(boolean back) {
		// A new panel each call, while preferences carry over, so the close count grows from call
		// to call.
		DialogPanda panda = Robolectric.buildActivity(DialogPanda.class).setup().get();
		shadowOf(app()).clearNextStartedActivities();
		if (back) {
			// Back is sent as key down and then key up.
			panda.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			panda.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			// topLayout is the area outside the panel.
			panda.topLayout.performClick();
		}
		idle(100);
		assertTrue(panda.isFinishing());
		// True only when DialogRate was the next activity started.
		return DialogRate.class.getName().equals(started());
	}

	@Test
	public void tapOutsideOrBackClosesAndTheSecondCloseAsksForRating() {
		// The first close, by back, does not ask; the second, by a tap, does.
		assertFalse(closeAsksForRating(true));
		assertTrue(closeAsksForRating(false));
	}

	@Test
	public void rateDialogOnlyOnTheSecondSixthAndEighteenthCloseAndNeverOnceRated() {
		List<Integer> asked = new ArrayList<Integer>();
		// Of 19 closes, every third is by back; the dialog comes on the 2nd (a tap), 6th and 18th
		// (both back), so either kind of close counts.
		for (int close = 1; close <= 19; close++)
			if (closeAsksForRating(close % 3 == 0))
				asked.add(close);
		assertEquals("[2, 6, 18]", asked.toString());
		// Once rated, neither kind of close asks, and the counter stays at 6.
		prefs().edit().putInt(Utility.RateDialogOpenTimes, 6).putBoolean(Utility.RateUs, true).commit();
		assertFalse(closeAsksForRating(false));
		assertFalse(closeAsksForRating(true));
		assertEquals(6, prefs().getInt(Utility.RateDialogOpenTimes, 0));
	}
}
