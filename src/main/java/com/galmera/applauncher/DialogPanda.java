/*
 * Shows a translucent quick panel with a row of recently used apps, quick-tool toggles and a
 * memory gauge, and acts on taps in it. onCreate binds fixed-size view arrays, wires the tool
 * buttons, registers one broadcast receiver and restarts ProcessMonitorService. onResume rebuilds
 * the recent row from the semicolon-separated "recentPackages" preference and reapplies the theme.
 * Each recent slot is filled by its own AsyncTaskRecentApps, which loads the label and icon off
 * the main thread and attaches listeners when it finishes. The flashlight uses a FlashLight object
 * below API 23 and CameraManager torch mode from API 23, toggled on background threads.
 */
package com.galmera.applauncher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.applauncher.services.ProcessMonitorService;
import com.galmera.applauncher.utils.AppInfo;
import com.galmera.applauncher.utils.AppInfoDataSource;
import com.galmera.applauncher.utils.ArcProgress;
import com.galmera.applauncher.utils.FlashLight;
import com.galmera.applauncher.utils.MessageInfo;
import com.galmera.applauncher.utils.NotificationInfo;
import com.galmera.applauncher.utils.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The SurfaceHolder.Callback methods keep mHolder current; below API 23 the flashlight click
 * handler passes it to a new FlashLight, and surfaceCreated hands it to one that already exists.
 */
public class DialogPanda extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * Holds the same object as this, set in onCreate, so the anonymous listeners and runnables can
	 * pass it as the Context.
	 */
	Activity activity;
	/**
	 * Twelve slots bound in onCreate. Slot i shows the i-th entry of "recentPackages", and
	 * recentTexts, newImageViews and notificationLayouts are parallel arrays indexed the same way.
	 */
	ImageButton[] recentButtons;
	TextView[] recentTexts;
	/**
	 * Nine quick tools, in the order the listeners are wired: 0 flashlight, 1 calculator, 2 clock,
	 * 3 camera, 4 Wi-Fi, 5 Bluetooth, 6 airplane mode, 7 mobile data, 8 system settings.
	 */
	ImageButton[] menuButtons;
	/**
	 * Three tool buttons: 0 opens the configured file manager, 1 the configured gallery and 2
	 * AppManagerActivity.
	 */
	ImageButton[] toolsMenuButtons;
	LinearLayout[] notificationLayouts;
	ImageView[] newImageViews;
	RelativeLayout[] toolLayouts;
	/**
	 * Eight tool labels; initMenuToolsButtons fills indexes 1 to 5 with the names of the
	 * configured calculator, clock, camera, file manager and gallery packages.
	 */
	TextView[] toolsMenuTexts;
	LinearLayout topLayout;
	ImageView moreImageview;
	TextView moreTextview;
	LinearLayout moreLayout;
	ImageView settingImageview;
	/**
	 * Used only below API 23. Stays null while the light is off: the click handler creates it and
	 * toggleFlashlight releases it and sets it back to null once a toggle leaves the light off.
	 * Reads and writes happen while holding this activity's monitor.
	 */
	FlashLight flashLight = null;
	BroadcastReceiver internalReceiver;
	SharedPreferences sharedPrefs;
	/**
	 * Cached by onCreate; every scaled icon is a square of screenWidth / Utility.iconScale pixels.
	 */
	int screenWidth = 0;
	WifiManager wifiManager;
	LinearLayout memoryLayout;
	ArcProgress memoryArcProgress;
	/**
	 * Text form of memory usage from Utility, passed to BoostManagerActivity. Stays empty until
	 * the delayed runnable in updatePanelTheme runs for the first time.
	 */
	String memoryUsagePercent = "";
	/**
	 * Start value of the next memory gauge animation. It is updated only when an animation ends,
	 * so each refresh animates from the last shown value; the first one starts at 0.
	 */
	int prePercent = 0;
	TextView appNameTextview;
	/**
	 * Set and cleared by the headphone plug and unplug broadcasts; it decides whether the
	 * headphones pseudo-package slot shows its badge, and launching that slot clears it.
	 */
	boolean headphonePlugInNotice = false;
	LinearLayout panelLayout[];
	/**
	 * Torch state tracked for API 23 and above, where no FlashLight object exists;
	 * toggleFlashlight flips it and onDestroy sets it to false.
	 */
	boolean isFlashOn = false;
	/**
	 * 0 or 1, read from preferences. It is used as an index into two-element resource arrays in
	 * updatePanelTheme, so any other value throws ArrayIndexOutOfBoundsException there.
	 */
	int panelThemeStyle = 0;
	List<AppInfo> appInfoList;
	/**
	 * Package whose uninstall is under way. It is set before the system uninstall screen starts,
	 * checked when its result arrives, and reset to empty afterwards.
	 */
	String uninstallingAppPackage = "";
	/**
	 * Reloaded at the start of every refreshRecentButtons, before the slot tasks start, so
	 * getNotificationNumber in their onPostExecute reads the current list.
	 */
	List<NotificationInfo> notificationInfoList;
	ConnectivityManager connManager;
	/**
	 * Null until surfaceCreated runs and again after surfaceDestroyed.
	 */
	SurfaceHolder mHolder;

	// access the camera on the device
	CameraManager cameraManager;

	/**
	 * Binds every view array before initMenuToolsButtons, the animations and the receiver touch
	 * them. The registration done by registerReceivers is undone in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_panda);
		// Makes the panel slide in from the bottom in place of the default activity transition.
		this.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_bottom);

		this.activity = this;
		this.connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		this.wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

		this.memoryLayout = (LinearLayout) this
				.findViewById(R.id.memory_layout);

		this.topLayout = (LinearLayout) this.findViewById(R.id.top_layout);
		this.memoryArcProgress = (ArcProgress) this
				.findViewById(R.id.memory_arc_progress);

		this.settingImageview = (ImageView) this
				.findViewById(R.id.setting_imageview);
		this.moreImageview = (ImageView) this.findViewById(R.id.more_imageview);

		// Each array index is one less than the number in its layout id, so recent_button1 is
		// index 0 and recent_button12 is index 11.
		this.recentButtons = new ImageButton[12];
		this.recentButtons[0] = (ImageButton) this
				.findViewById(R.id.recent_button1);
		this.recentButtons[1] = (ImageButton) this
				.findViewById(R.id.recent_button2);
		this.recentButtons[2] = (ImageButton) this
				.findViewById(R.id.recent_button3);
		this.recentButtons[3] = (ImageButton) this
				.findViewById(R.id.recent_button4);
		this.recentButtons[4] = (ImageButton) this
				.findViewById(R.id.recent_button5);
		this.recentButtons[5] = (ImageButton) this
				.findViewById(R.id.recent_button6);
		this.recentButtons[6] = (ImageButton) this
				.findViewById(R.id.recent_button7);
		this.recentButtons[7] = (ImageButton) this
				.findViewById(R.id.recent_button8);
		this.recentButtons[8] = (ImageButton) this
				.findViewById(R.id.recent_button9);
		this.recentButtons[9] = (ImageButton) this
				.findViewById(R.id.recent_button10);
		this.recentButtons[10] = (ImageButton) this
				.findViewById(R.id.recent_button11);
		this.recentButtons[11] = (ImageButton) this
				.findViewById(R.id.recent_button12);

		this.recentTexts = new TextView[12];
		this.recentTexts[0] = (TextView) this.findViewById(R.id.recent_text1);
		this.recentTexts[1] = (TextView) this.findViewById(R.id.recent_text2);
		this.recentTexts[2] = (TextView) this.findViewById(R.id.recent_text3);
		this.recentTexts[3] = (TextView) this.findViewById(R.id.recent_text4);
		this.recentTexts[4] = (TextView) this.findViewById(R.id.recent_text5);
		this.recentTexts[5] = (TextView) this.findViewById(R.id.recent_text6);
		this.recentTexts[6] = (TextView) this.findViewById(R.id.recent_text7);
		this.recentTexts[7] = (TextView) this.findViewById(R.id.recent_text8);
		this.recentTexts[8] = (TextView) this.findViewById(R.id.recent_text9);
		this.recentTexts[9] = (TextView) this.findViewById(R.id.recent_text10);
		this.recentTexts[10] = (TextView) this.findViewById(R.id.recent_text11);
		this.recentTexts[11] = (TextView) this.findViewById(R.id.recent_text12);

		this.toolsMenuTexts = new TextView[8];
		this.toolsMenuTexts[0] = (TextView) this
				.findViewById(R.id.tools_menu_text1);
		this.toolsMenuTexts[1] = (TextView) this
				.findViewById(R.id.tools_menu_text2);
		this.toolsMenuTexts[2] = (TextView) this
				.findViewById(R.id.tools_menu_text3);
		this.toolsMenuTexts[3] = (TextView) this
				.findViewById(R.id.tools_menu_text4);
		this.toolsMenuTexts[4] = (TextView) this
				.findViewById(R.id.tools_menu_text5);
		this.toolsMenuTexts[5] = (TextView) this
				.findViewById(R.id.tools_menu_text6);
		this.toolsMenuTexts[6] = (TextView) this
				.findViewById(R.id.tools_menu_text7);
		this.toolsMenuTexts[7] = (TextView) this
				.findViewById(R.id.tools_menu_text8);

		this.toolsMenuButtons = new ImageButton[3];
		this.toolsMenuButtons[0] = (ImageButton) this
				.findViewById(R.id.storage_button);
		this.toolsMenuButtons[1] = (ImageButton) this
				.findViewById(R.id.gallery_button);
		this.toolsMenuButtons[2] = (ImageButton) this
				.findViewById(R.id.uninstall_button);

		this.moreTextview = (TextView) this.findViewById(R.id.more_textview);
		this.menuButtons = new ImageButton[9];
		this.menuButtons[0] = (ImageButton) this.findViewById(R.id.menu_button1);
		this.menuButtons[1] = (ImageButton) this.findViewById(R.id.menu_button2);
		this.menuButtons[2] = (ImageButton) this.findViewById(R.id.menu_button3);
		this.menuButtons[3] = (ImageButton) this.findViewById(R.id.menu_button4);
		this.menuButtons[4] = (ImageButton) this.findViewById(R.id.menu_button5);
		this.menuButtons[5] = (ImageButton) this.findViewById(R.id.menu_button6);
		this.menuButtons[6] = (ImageButton) this.findViewById(R.id.menu_button7);
		this.menuButtons[7] = (ImageButton) this.findViewById(R.id.menu_button8);
		this.menuButtons[8] = (ImageButton) this.findViewById(R.id.menu_button9);

		this.newImageViews = new ImageView[12];
		this.newImageViews[0] = (ImageView) this
				.findViewById(R.id.newImageView1);
		this.newImageViews[1] = (ImageView) this
				.findViewById(R.id.newImageView2);
		this.newImageViews[2] = (ImageView) this
				.findViewById(R.id.newImageView3);
		this.newImageViews[3] = (ImageView) this
				.findViewById(R.id.newImageView4);
		this.newImageViews[4] = (ImageView) this
				.findViewById(R.id.newImageView5);
		this.newImageViews[5] = (ImageView) this
				.findViewById(R.id.newImageView6);
		this.newImageViews[6] = (ImageView) this
				.findViewById(R.id.newImageView7);
		this.newImageViews[7] = (ImageView) this
				.findViewById(R.id.newImageView8);
		this.newImageViews[8] = (ImageView) this
				.findViewById(R.id.newImageView9);
		this.newImageViews[9] = (ImageView) this
				.findViewById(R.id.newImageView10);
		this.newImageViews[10] = (ImageView) this
				.findViewById(R.id.newImageView11);
		this.newImageViews[11] = (ImageView) this
				.findViewById(R.id.newImageView12);

		this.notificationLayouts = new LinearLayout[12];
		this.notificationLayouts[0] = (LinearLayout) this
				.findViewById(R.id.llNotification1);
		this.notificationLayouts[1] = (LinearLayout) this
				.findViewById(R.id.llNotification2);
		this.notificationLayouts[2] = (LinearLayout) this
				.findViewById(R.id.llNotification3);
		this.notificationLayouts[3] = (LinearLayout) this
				.findViewById(R.id.llNotification4);
		this.notificationLayouts[4] = (LinearLayout) this
				.findViewById(R.id.llNotification5);
		this.notificationLayouts[5] = (LinearLayout) this
				.findViewById(R.id.llNotification6);
		this.notificationLayouts[6] = (LinearLayout) this
				.findViewById(R.id.llNotification7);
		this.notificationLayouts[7] = (LinearLayout) this
				.findViewById(R.id.llNotification8);
		this.notificationLayouts[8] = (LinearLayout) this
				.findViewById(R.id.llNotification9);
		this.notificationLayouts[9] = (LinearLayout) this
				.findViewById(R.id.llNotification10);
		this.notificationLayouts[10] = (LinearLayout) this
				.findViewById(R.id.llNotification11);
		this.notificationLayouts[11] = (LinearLayout) this
				.findViewById(R.id.llNotification12);

		// Holds only the memory boost tile, which opens BoostManagerActivity when tapped.
		this.toolLayouts = new RelativeLayout[1];
		this.toolLayouts[0] = (RelativeLayout) this
				.findViewById(R.id.tools_layout4);

		// Index 0 is the full background and gets a plain colour; indexes 1 to 4 are the title,
		// status, recent and tools sections and get the rounded panel drawable in
		// updatePanelTheme.
		this.panelLayout = new LinearLayout[5];
		this.panelLayout[0] = (LinearLayout) this
				.findViewById(R.id.background_layout);
		this.panelLayout[1] = (LinearLayout) this
				.findViewById(R.id.title_layout);
		this.panelLayout[2] = (LinearLayout) this
				.findViewById(R.id.status_layout);
		this.panelLayout[3] = (LinearLayout) this
				.findViewById(R.id.recent_layout);
		this.panelLayout[4] = (LinearLayout) this
				.findViewById(R.id.tools_layout);

		this.appNameTextview = (TextView) this
				.findViewById(R.id.app_name_textview);

		// Read once; the recent icons, the blank slots and the more icon are all scaled from this
		// width.
		this.screenWidth = Utility.getScreenWidth(activity);

		appInfoList = new ArrayList<AppInfo>();

		this.moreLayout = (LinearLayout) this.findViewById(R.id.more_layout);
		// Tapping the more area opens AppManagerActivity3 with the slide transition and records
		// the user action.
		this.moreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// launch app manager activity
				Intent allAppIntent = new Intent(activity,
						AppManagerActivity3.class);
				activity.startActivity(allAppIntent);
				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);
				
				Utility.sendUserAction(activity,
						"Home/Recent/More");

			}
		});

		// The more label opens TransparentScreen, not the app manager that the surrounding area
		// opens.
		this.moreTextview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent allAppIntent = new Intent(activity,
						TransparentScreen.class);
				activity.startActivity(allAppIntent);
			}
		});
		// Read here for the listeners wired next; onResume reads it again before each theme
		// refresh, so a change made in settings takes effect on return.
		this.panelThemeStyle = sharedPrefs.getInt(Utility.panelThemeStyle, 0);
		initMenuToolsButtons();

		this.settingImageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Storing fingerShake as true makes SettingsAnimation hide the pointing finger
				// hint on every later resume.
				sharedPrefs.edit().putBoolean("fingerShake", true).commit();
				Intent settingIntent = new Intent(activity, MainActivity.class);
				startActivity(settingIntent);

				overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(activity,
						"Home/Settings");

			}
		});

		// set click action for the big top layout
		this.topLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish is called before the 50 ms fade, so the fade and the rate counter in
				// onAnimationEnd run while the activity is already finishing.
				finish();
				ValueAnimator va = ValueAnimator.ofFloat(0, 1);
				int mDuration = 50;
				va.setDuration(mDuration);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						topLayout.setAlpha(1f - value);
					}
				});
				va.start();

				va.addListener(new Animator.AnimatorListener() {

					public void onAnimationStart(Animator animator) {

					}

					public void onAnimationEnd(Animator animator) {
						// Unless RateUs is set, counts panel closes starting from a default of 1.
						// DialogRate opens when the stored count is 2, 6 or 18, that is on the
						// 2nd, 6th and 18th close, and the count keeps rising after that without
						// opening it again.
						if (!sharedPrefs.getBoolean(Utility.RateUs, false)) {
							int RateDialogOpenTimes = sharedPrefs.getInt(
									Utility.RateDialogOpenTimes, 1);
							if (RateDialogOpenTimes == 2
									|| RateDialogOpenTimes == 6
									|| RateDialogOpenTimes == 18) {
								Intent rateIntent = new Intent(activity,
										DialogRate.class);
								activity.startActivity(rateIntent);
							}
							RateDialogOpenTimes++;
							sharedPrefs
									.edit()
									.putInt(Utility.RateDialogOpenTimes,
											RateDialogOpenTimes).commit();
						}
					}

					public void onAnimationCancel(Animator animator) {

					}

					public void onAnimationRepeat(Animator animator) {

					}
				});

			}
		});

		// Fades the top layout from transparent to opaque over 750 ms, starting 250 ms after
		// creation.
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		int mDuration = 750;
		va.setDuration(mDuration);
		va.setStartDelay(250);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				topLayout.setAlpha(value);
			}
		});
		va.start();

		// Translucent background
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Close the dialog when touching outside
		setFinishOnTouchOutside(true);

		// Start receivers
		registerReceivers();

		// restart the process monitor service
		restartNotification();
	}

	/**
	 * Runs on every return to the front, so the recent row, the theme, the tool states and the
	 * finger hint reflect any change made while another screen was showing.
	 */
	public void onResume() {
		super.onResume();

		Utility.sendScreenName(this, "Home");

		// re-construct recent buttons
		refreshRecentButtons(0);

		// Apply theme
		panelThemeStyle = sharedPrefs.getInt(Utility.panelThemeStyle, 0);
		// Must follow the read above, because every resource choice in updatePanelTheme is indexed
		// by panelThemeStyle.
		updatePanelTheme();

		SettingsAnimation();
	}

	/**
	 * Unregisters the receiver registered in onCreate. Then it turns the light off: below API 23
	 * by cleaning up an existing FlashLight, from API 23 by switching torch mode off.
	 */
	public void onDestroy() {
		activity.unregisterReceiver(internalReceiver);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (flashLight != null)
				flashLight.cleanUp();
		} else {
			// turn off flashlight when dialog is closing
			try {
				// cameraManager stays null until the flashlight button has been tapped once, and
				// in that case there is nothing to turn off.
				if (cameraManager != null) {
					@SuppressLint("NewApi")
					String[] cameraIdList = cameraManager.getCameraIdList();
					for (String id : cameraIdList) {
						// Only the first camera that reports a flash unit is switched, the same
						// one toggleFlashlight picks by looping in the same order.
						if (cameraManager
								.getCameraCharacteristics(id)
								.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
							isFlashOn = false;
							// Turn the flash on or off
							cameraManager.setTorchMode(id, isFlashOn);
							break;
						}
					}
				}
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	public void onStop() {
		super.onStop();
	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Rebuilds the recent row. Slots covered by the preference get an AsyncTaskRecentApps, the
	 * rest get a blank icon and lose their listeners. position_highlight is the slot whose alpha
	 * and scale are reset to 1; every call shown passes 0.
	 */
	void refreshRecentButtons(final int position_highlight) {
		this.notificationInfoList = Utility.getNotificationList(activity);

		// String.split drops trailing empty strings, so "a;b;" gives two entries, while an empty
		// preference gives one empty entry and slot 0 still gets a task.
		String recentApps[] = sharedPrefs.getString("recentPackages", "")
				.split(";");
		String newPackages = sharedPrefs.getString("newPackages", "");

		int i;
		// Bounded by both lengths, so any packages past the twelfth are not shown.
		for (i = 0; i < recentApps.length && i <= recentButtons.length - 1; i++) {
			if (!recentApps[i].isEmpty()) {

				// A slot shows the new marker when its package, followed by the separator, appears
				// in the "newPackages" preference.
				if (newPackages.contains(recentApps[i] + ";"))
					newImageViews[i].setVisibility(ImageView.VISIBLE);
				else
					newImageViews[i].setVisibility(ImageView.INVISIBLE);
			} else {
				newImageViews[i].setVisibility(ImageView.INVISIBLE);
			}

			// One task per slot. Each rereads the preference in its constructor and fills its slot
			// when its own background load ends, so slots can fill in any order.
			AsyncTaskRecentApps asyncTaskRecentApps = new AsyncTaskRecentApps(
					i, position_highlight);
			asyncTaskRecentApps.execute();
		}

		// If there are not enough recent apps, then fill the rest with blank
		// ones
		if (recentApps.length < recentButtons.length) {
			// Example: with "a;b;" two entries exist, so slots 2 to 11 are blanked here.
			for (i = recentApps.length; i < recentButtons.length; i++) {
				// get application icon
				Bitmap icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.blank_144);
				Drawable d = Utility.scaleIcon(activity, icon, screenWidth, Utility.iconScale);

				// The blank icon replaces any icon left from an earlier refresh.
				recentButtons[i].setBackground(d);

				recentTexts[i].setText("");
				newImageViews[i].setVisibility(ImageView.INVISIBLE);
				notificationLayouts[i].setVisibility(LinearLayout.GONE);
				// Clearing the listeners keeps a blank slot from launching or opening the menu for
				// a package it showed before.
				recentButtons[i].setOnClickListener(null);
				recentButtons[i].setOnLongClickListener(null);
				recentTexts[i].setOnClickListener(null);

				if (position_highlight == i) {
					recentButtons[position_highlight].setAlpha(1f);
					recentButtons[position_highlight].setScaleX(1f);
					recentButtons[position_highlight].setScaleY(1f);

					recentTexts[position_highlight].setAlpha(1f);
					recentTexts[position_highlight].setScaleX(1f);
					recentTexts[position_highlight].setScaleY(1f);
				}
			}
		}

		// show the more button
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.more_apps2);
		// The more icon is decoded and scaled on every refresh, at the same size as the recent
		// icons.
		Drawable d = Utility.scaleIcon(activity, icon, screenWidth, Utility.iconScale);
		moreImageview.setImageDrawable(d);

	}

	/**
	 * Builds one filter for custom app actions, headphone, media and notification events, and for
	 * battery, Wi-Fi and connectivity changes.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("appInfoAddEvent");
		filter.addAction("appInfoRemoveEvent");
		filter.addAction("com.galmera.applauncher.ActionHeadphonePluggedEvent");
		filter.addAction("com.galmera.applauncher.ActionHeadphoneUnpluggedEvent");
		filter.addAction("mediaBroadcastEvent");
		filter.addAction("com.galmera.applauncher.NOTIFICATION_LISTENER");
		filter.addAction("recentRemoveAction");

		// Battery updating
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// Update the wifi button when the connection state changes
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Each action is tested on its own. App, headphone, media, notification and removal
		// actions rebuild the recent row, network actions only redraw the Wi-Fi icon, and the
		// battery action matches no branch here.
		this.internalReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("recentRemoveAction")) {
					refreshRecentButtons(0);
				}
				if (intent.getAction().equals("appInfoAddEvent")) {
					refreshRecentButtons(0);
				}
				if (intent.getAction().equals("appInfoRemoveEvent")) {
					refreshRecentButtons(0);
				}

				if (intent.getAction().equals(
						"com.galmera.applauncher.ActionHeadphonePluggedEvent")) {

					// The flag is set before the refresh, so the tasks started by it see the new
					// headphone state in onPostExecute.
					headphonePlugInNotice = true;

					refreshRecentButtons(0);
				}
				if (intent.getAction().equals(
						"com.galmera.applauncher.ActionHeadphoneUnpluggedEvent")) {

					headphonePlugInNotice = false;

					refreshRecentButtons(0);
				}
				if (intent.getAction().equals("mediaBroadcastEvent")) {
					refreshRecentButtons(0);
				}
				if (intent.getAction().equals("com.galmera.applauncher.NOTIFICATION_LISTENER")) {
					refreshRecentButtons(0);
				}

				// Three separate network actions all end in the same icon update, so whichever one
				// arrives first redraws the Wi-Fi button.
				if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					getWifiConnectionStatus();
				}
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					getWifiConnectionStatus();
				}
				if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					getWifiConnectionStatus();
				}
			}
		};
		// Registered with this activity as the context; onDestroy unregisters it.
		registerReceiver(internalReceiver, filter);
	}

	/**
	 * Gives menu buttons 4 to 8 their zoom-in animation and makes each one visible when its
	 * animation ends. Each button loads its own Animation so every listener refers to its own
	 * button; buttons 0 to 3 are not animated.
	 */
	private void setMenuButtonsAnimation() {
		Animation animationZoomIn = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.zoom_in_400);
		menuButtons[4].startAnimation(animationZoomIn);
		animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				menuButtons[4].setVisibility(ImageButton.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		animationZoomIn = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.zoom_in_400);
		menuButtons[5].startAnimation(animationZoomIn);
		animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				menuButtons[5].setVisibility(ImageButton.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		animationZoomIn = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.zoom_in_400);
		menuButtons[6].startAnimation(animationZoomIn);
		animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				menuButtons[6].setVisibility(ImageButton.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		animationZoomIn = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.zoom_in_400);
		menuButtons[7].startAnimation(animationZoomIn);
		animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				menuButtons[7].setVisibility(ImageButton.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		animationZoomIn = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.zoom_in_400);
		menuButtons[8].startAnimation(animationZoomIn);
		animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				menuButtons[8].setVisibility(ImageButton.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Shows the long-press menu for a recent package with open, uninstall, info and remove items,
	 * and clears the shake on dismiss.
	 */
	@SuppressLint("NewApi")
	private void popMenu(final View v, final String packageName) {

		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.home_pop_menu,
				popupMenu.getMenu());

		// Force the popup menu to show icons
		try {
			// Looks up the private field named mPopup by reflection and calls its
			// setForceShowIcon(true), so the menu draws item icons. Any failure is only printed,
			// and the menu then shows without icons.
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.item_open:
							Utility.launchPackage(activity, packageName);
							break;
						case R.id.item_uninstall:

							// Stored before the uninstall screen starts so onActivityResult can
							// check whether this package is gone.
							uninstallingAppPackage = packageName;
							Intent uninstallIntent = new Intent(
									Intent.ACTION_UNINSTALL_PACKAGE);

							uninstallIntent.setData(Uri
									.parse("package:" + packageName));
							// Asks the uninstaller to return a result, so onActivityResult
							// receives uninstallRequestCode with the outcome.
							uninstallIntent.putExtra(
									Intent.EXTRA_RETURN_RESULT, true);
							startActivityForResult(uninstallIntent, Utility.uninstallRequestCode);
							break;
						case R.id.item_info:
							launchAppInfoDialog(packageName);
							break;
						// Drops every occurrence of the package followed by the separator from the
						// stored list, then broadcasts recentRemoveAction so the receiver rebuilds
						// the row.
						case R.id.item_remove:
							// Remove the app from the recent list
							String recentPackages = sharedPrefs.getString(
									"recentPackages", "");
							recentPackages = recentPackages.replace(
									packageName + ";", "");
							sharedPrefs.edit()
									.putString("recentPackages", recentPackages)
									.commit();

							// Notify the panel to refresh the recent list
							Intent removeIntent = new Intent("recentRemoveAction");
							sendBroadcast(removeIntent);

							break;
						default:
							break;
						}
						return true;
					}
				});
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			public void onDismiss(PopupMenu menu) {
				// Stops the shake that the long press started on the icon.
				v.clearAnimation();
			}
		});
		popupMenu.show();
	}

	/**
	 * Reads the stored record for the package between open and close of AppInfoDataSource, then
	 * opens DialogAppInfo with its name, version, date and size. The dialog's answer returns to
	 * onActivityResult under appInfoRequestCode.
	 */
	public void launchAppInfoDialog(String packageName) {
		AppInfoDataSource appInfoDataSource = new AppInfoDataSource(activity);
		appInfoDataSource.open();

		AppInfo appInfo = appInfoDataSource.getAppInfo(packageName);
		appInfoDataSource.close();

		Intent intentApp = new Intent(activity, DialogAppInfo.class);
		intentApp.putExtra("name", appInfo.getAppName());
		intentApp.putExtra("version", appInfo.getAppVersion());
		intentApp.putExtra("date", appInfo.getAppDate());
		intentApp.putExtra("size", appInfo.getAppSize());

		intentApp.putExtra("package", packageName);

		startActivityForResult(intentApp, Utility.appInfoRequestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The app info dialog asked to uninstall the app
		if (requestCode == Utility.appInfoRequestCode) {
			// DialogAppInfo can return an "uninstall" extra; a non-empty value starts the system
			// uninstall, whose own result comes back to this method under uninstallRequestCode.
			if (resultCode == Activity.RESULT_OK) {
				uninstallingAppPackage = data.getStringExtra("uninstall");
				if (!uninstallingAppPackage.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
					intent.setData(Uri.parse("package:"
							+ uninstallingAppPackage));
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
					startActivityForResult(intent, Utility.uninstallRequestCode);
				}
			}
		}

		// Uninstall finished
		if (requestCode == Utility.uninstallRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The row is changed only when the package no longer exists, so an uninstall the
				// user cancelled leaves the list as it was.
				if (!uninstallingAppPackage.isEmpty()
						&& !Utility.isPackageExist(this,
								uninstallingAppPackage)) {
					// remove the app from the recent list
					String recentApps = sharedPrefs.getString("recentPackages",
							"");

					// Putting a separator in front lets the first entry match too. Example:
					// "a;b;c;" uninstalling b becomes ";a;b;c;", then ";a;c;", then "a;c;".
					// Uninstalling a gives ";b;c;" and then "b;c;".
					recentApps = (";" + recentApps)
							.replace(";" + uninstallingAppPackage + ";", ";").substring(1);

					sharedPrefs.edit().putString("recentPackages", recentApps)
							.commit();

					refreshRecentButtons(0);
				}
			}
			// Cleared whatever the result was, so a later result never acts on an old package.
			uninstallingAppPackage = "";
		}

		// Handles speech recognition results: the first recognised phrase becomes the query of a
		// web search started in a new task.
		if (requestCode == Utility.googleVoiceRequestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Pull out the array list from the result, and extract
				// the things the user said
				ArrayList<String> results = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// Do a web search with the spoken text
				String voiceCommand = results.get(0);
				Log.d("Panda", "voiceCommand = " + voiceCommand);
				Intent webSearch = new Intent(Intent.ACTION_WEB_SEARCH);
				webSearch.putExtra(SearchManager.QUERY, voiceCommand);
				// setFlags replaces any earlier flags, and addFlags then adds MULTIPLE_TASK to
				// NEW_TASK.
				webSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				webSearch.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(webSearch);
			}
		}
	}

	private void initMenuToolsButtons() {

		// Starts the zoom-in for buttons 4 to 8 and makes every label visible. updatePanelTheme
		// may then hide the labels again if appNameDisplay is off.
		setMenuButtonsAnimation();
		setRecentTextsVisible(View.VISIBLE);

		this.toolsMenuButtons[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Launch the installed file manager

				Intent intentApp = activity.getApplicationContext()
						.getPackageManager().getLaunchIntentForPackage(
								sharedPrefs.getString("fileManagerPackage", ""));
				// getLaunchIntentForPackage returns null when no file manager is stored or the
				// stored package cannot be launched; the button then opens an app-store search for
				// file managers.
				if (intentApp != null) {
					startActivity(intentApp);
				} else {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
							.setData(Uri
									.parse("market://search?q=file manager"));
					startActivity(goToMarket);
				}

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this,
						"Home/Utility/SDCard");

			}
		});

		// Label index 4 shows the file manager's name; indexes 1, 2, 3 and 5 below show the
		// calculator, clock, camera and gallery names.
		this.toolsMenuTexts[4].setText(Utility.getAppName(activity,
				sharedPrefs.getString("fileManagerPackage", "")));

		this.toolsMenuButtons[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intentApp = activity.getApplicationContext()
						.getPackageManager().getLaunchIntentForPackage(
								sharedPrefs.getString("galleryPackage", ""));
				// Null when the stored package is empty, missing or has no launcher entry.
				if (intentApp != null)
					startActivity(intentApp);

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this,
						"Home/Utility/Gallery");

			}
		});

		this.toolsMenuTexts[5].setText(Utility.getAppName(activity,
				sharedPrefs.getString("galleryPackage", "")));

		this.toolsMenuButtons[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// launch app manager activity
				Intent allAppIntent = new Intent(activity,
						AppManagerActivity.class);
				activity.startActivity(allAppIntent);
				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(activity,
						"Home/Utility/AppManager");

			}
		});

		this.toolLayouts[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// launch memory boost activity
				Intent allBoostIntent = new Intent(activity,
						BoostManagerActivity.class);
				// Passes the last measured usage text; it is empty if the tile is tapped before
				// the first delayed memory refresh has run.
				allBoostIntent.putExtra("memoryUsagePercent",
						memoryUsagePercent);

				activity.startActivity(allBoostIntent);
				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(activity,
						"Home/Utility/Boost");

			}
		});

		this.menuButtons[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The icon is set from the state before the toggle, so it shows what the light
				// will be after the toggle: a light that is on gets the off icon, and the reverse.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// Locked with the toggle thread of an earlier tap, which may release and null
					// flashLight.
					synchronized (DialogPanda.this) {
						// Created with the current mHolder, which is null until surfaceCreated has
						// run.
						if (flashLight == null) {
							flashLight = new FlashLight(mHolder);
						}

						if (flashLight.getIsOn()) {
							menuButtons[0].setImageResource(panelThemeStyle == 0 ? R.drawable.flashlight_off
									: R.drawable.flashlight_off2);
						} else {
							menuButtons[0].setImageResource(panelThemeStyle == 0 ? R.drawable.flashlight_on
									: R.drawable.flashlight_on2);
						}
					}

				} else {
					// Android 6.0 and above
					if (cameraManager == null) {
						// Created on the first tap, before toggleFlashlight starts, because its
						// background thread uses cameraManager at once.
						cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
					}

					menuButtons[0]
							.setImageResource(!isFlashOn ? (panelThemeStyle == 0 ? R.drawable.flashlight_on
									: R.drawable.flashlight_on2)
									: (panelThemeStyle == 0 ? R.drawable.flashlight_off
											: R.drawable.flashlight_off2));
				}

				// The actual switch runs on a separate thread, so the icon above may change before
				// the light does.
				toggleFlashlight();

				Utility.sendUserAction(DialogPanda.this,
						"Home/Utility/Flashlight");

			}
		});

		this.menuButtons[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intentApp = activity.getApplicationContext()
						.getPackageManager().getLaunchIntentForPackage(
								sharedPrefs.getString("calculatorPackage", ""));
				if (intentApp != null)
					startActivity(intentApp);

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this,
						"Home/Utility/Calculator");
			}
		});

		this.toolsMenuTexts[1].setText(Utility.getAppName(activity,
				sharedPrefs.getString("calculatorPackage", "")));

		this.menuButtons[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intentApp = activity.getApplicationContext()
						.getPackageManager().getLaunchIntentForPackage(
								sharedPrefs.getString("clockPackage", ""));
				if (intentApp != null)
					startActivity(intentApp);

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this, "Home/Utility/Clock");
			}
		});

		this.toolsMenuTexts[2].setText(Utility.getAppName(activity,
				sharedPrefs.getString("clockPackage", "")));

		this.menuButtons[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With no stored camera class, the package's launch intent is used and nothing
				// starts if it is null. With a class, an explicit component intent is started in a
				// new task.
				Intent intentApp;
				if (sharedPrefs.getString("cameraClass", "").isEmpty()) {
					intentApp = activity.getApplicationContext()
							.getPackageManager().getLaunchIntentForPackage(
									sharedPrefs
											.getString("cameraPackage", ""));
					if (intentApp != null)
						startActivity(intentApp);
				} else {
					intentApp = new Intent();
					intentApp.setClassName(
							sharedPrefs.getString("cameraPackage", ""),
							sharedPrefs.getString("cameraClass", ""));
					intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentApp);
				}

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this, "Home/Utility/Camera");
			}
		});

		this.toolsMenuTexts[3].setText(Utility.getAppName(activity,
				sharedPrefs.getString("cameraPackage", "")));

		this.menuButtons[4].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this, "Home/Utility/WIFI");
			}
		});

		this.menuButtons[5].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				Intent intentBluetooth = new Intent();
				intentBluetooth
						.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intentBluetooth);

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this,
						"Home/Utility/Bluetooth");
			}
		});

		this.menuButtons[6].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this,
						"Home/Utility/Airplane_Mode");
			}
		});

		this.menuButtons[7].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent();
				// Opens the data usage screen by an explicit component of the system settings
				// package.
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.Settings$DataUsageSummaryActivity"));
				startActivity(intent);

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this, "Home/Utility/Mobile");
			}
		});

		this.menuButtons[8].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				startActivity(new Intent(Settings.ACTION_SETTINGS));

				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);

				Utility.sendUserAction(DialogPanda.this, "Home/Utility/Settings");
			}
		});

	}

	/**
	 * Applies one visibility to all twelve recent labels and the more label, then always hides
	 * label 11, as updatePanelTheme does too.
	 */
	private void setRecentTextsVisible(int visibleValue) {
		for (int i = 0; i < recentTexts.length; i++) {
			recentTexts[i].setVisibility(visibleValue);
		}
		moreTextview.setVisibility(visibleValue);

		this.recentTexts[recentTexts.length - 1]
				.setVisibility(TextView.GONE);
	}

	/**
	 * Reflects whether the Wi-Fi radio is enabled, not whether it is connected, and picks the icon
	 * set of the current theme.
	 */
	private void getWifiConnectionStatus() {
		// Check the WiFi status
		if (wifiManager.isWifiEnabled()) {
			menuButtons[4].setImageResource(panelThemeStyle == 0 ? R.drawable.wifi_on
					: R.drawable.wifi_on2);
		} else {
			menuButtons[4].setImageResource(panelThemeStyle == 0 ? R.drawable.wifi_off
					: R.drawable.wifi_off2);
		}
	}

	private void setNotificationNumber(TextView textView, int notifyNumber,
			String packageName) {
		String galleryPackage = sharedPrefs
				.getString("galleryPackage", "");
		if (packageName.equals(galleryPackage)) {
			textView.setText(String.valueOf(notifyNumber));
		} else {
			textView.setText(String.valueOf(notifyNumber));
		}

	}

	/**
	 * Stops ProcessMonitorService, waits Utility.updateInterval, then starts it again. The wait
	 * runs on a new thread so onCreate does not block.
	 */
	private void restartNotification() {

		final Intent processIntent = new Intent(activity,
				ProcessMonitorService.class);

		Thread thread = new Thread() {
			public void run() {
				activity.stopService(processIntent);
				try {
					Thread.sleep(Utility.updateInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.startService(processIntent);
			}
		};
		thread.start();

	}

	/**
	 * Returns the count of the first list entry whose package matches, or 0 when no entry matches.
	 * It relies on notificationInfoList having been loaded by refreshRecentButtons.
	 */
	private int getNotificationNumber(String packageName) {
		int number = 0;
		for (NotificationInfo notificationInfo : this.notificationInfoList) {
			if (notificationInfo.getNotificationPackage().equals(packageName)) {
				number = notificationInfo.getNotificationNumber();
				break;
			}
		}

		return number;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key starts a 50 ms fade-out; the finish and the rate counter run when it
			// ends.
			ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			int mDuration = 50;
			va.setDuration(mDuration);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					topLayout.setAlpha(1f - value);
				}
			});
			va.start();

			va.addListener(new Animator.AnimatorListener() {

				public void onAnimationStart(Animator animator) {

				}

				public void onAnimationEnd(Animator animator) {
					if (!sharedPrefs.getBoolean(Utility.RateUs, false)) {

						// finish and the counter are inside the RateUs check, so they only run
						// here while RateUs is not set.
						finish();

						int RateDialogOpenTimes = sharedPrefs.getInt(
								Utility.RateDialogOpenTimes, 1);
						if (RateDialogOpenTimes == 2
								|| RateDialogOpenTimes == 6
								|| RateDialogOpenTimes == 18) {
							Intent rateIntent = new Intent(activity,
									DialogRate.class);
							activity.startActivity(rateIntent);
						}
						RateDialogOpenTimes++;
						sharedPrefs
								.edit()
								.putInt(Utility.RateDialogOpenTimes,
										RateDialogOpenTimes).commit();
					}
				}

				public void onAnimationCancel(Animator animator) {

				}

				public void onAnimationRepeat(Animator animator) {

				}
			});

		}
		// The key is always passed on to the default handling as well, whatever happened above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads one recent slot. The constructor picks the package on the main thread, doInBackground
	 * loads the icon and label, and onPostExecute binds them with the badge and listeners to the
	 * slot at appPosition.
	 */
	private class AsyncTaskRecentApps extends
			AsyncTask<String, String, String> {

		/**
		 * Set to "OK" at the start of doInBackground; onPostExecute binds only when it equals
		 * "OK".
		 */
		String response = "";
		String applicationName = "";
		Drawable applicationIcon = null;
		String recentApp = "";
		int appPosition = 0;
		int animPosition;

		@Override
		protected void onPostExecute(String result) {
			if (response.equals("OK")) {

				final String recentPackage = recentApp;

				recentTexts[this.appPosition]
						.setText(this.applicationName);
				recentButtons[this.appPosition]
						.setBackground(this.applicationIcon);
				// The badge shows when the package has a nonzero count. For the headphones
				// pseudo-package, the plug flag decides it instead of the count.
				final int notificationNumber = getNotificationNumber(recentPackage);

				if (notificationNumber == 0) {
					notificationLayouts[this.appPosition]
							.setVisibility(LinearLayout.GONE);
				} else {
					notificationLayouts[this.appPosition]
							.setVisibility(LinearLayout.VISIBLE);
				}
				if (recentPackage.equals("com.galmera.applauncher.headphones")) {
					if (headphonePlugInNotice) {
						notificationLayouts[this.appPosition]
								.setVisibility(LinearLayout.VISIBLE);
					} else {
						notificationLayouts[this.appPosition]
								.setVisibility(LinearLayout.GONE);
					}
				}

				// Setting up the action when an app icon is clicked.
				recentButtons[this.appPosition]
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {

								Log.d("Panda", "recentPackage = " + recentPackage);
								
								Utility.sendUserAction(DialogPanda.this,
										"Home/Recent/"
												+ applicationName);

								// The launch is posted with launchAppDelayTime on the main thread,
								// so the press visuals can show before the next screen opens.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {

										// A count of exactly 1 opens the app through its
										// notification, unless it is the gallery package. Any
										// other count, including 0 or 3, launches the package
										// directly.
										if (notificationNumber != 1) {
											// launch the app
											if(recentPackage.equals("com.galmera.applauncher.headphones")) headphonePlugInNotice = false;
											Utility.launchPackage(activity,
													recentPackage);
										} else {
											// Open the app through its
											// notification
											String galleryPackage = sharedPrefs
													.getString(
															"galleryPackage", "");
											if (galleryPackage
													.equals(recentPackage)) {
												Utility.launchPackage(activity,
														recentPackage);
											} else {
												// Every stored notification from this package is
												// handled, not only the first: each one has its
												// content intent sent and a cancel broadcast sent
												// for it.
												for (int num = 0; num < Utility.notificationList
														.size(); num++) {
													MessageInfo messageInfo = Utility.notificationList
															.get(num);

													if (messageInfo
															.getStatusBarNotification()
															.getPackageName()
															.equals(recentPackage)) {
														Notification notification = messageInfo
																.getStatusBarNotification()
																.getNotification();
														PendingIntent pi = notification.contentIntent;
														try {

															// An empty fill-in intent with request code 0 sends
															// the notification's content intent unchanged.
															Intent i = new Intent();
															pi.send(
																	DialogPanda.this,
																	0, i);

															Intent cancelIntent;
															// Below Lollipop the cancel broadcast carries
															// package, tag and id; from Lollipop it carries the
															// notification key. Both use the same action, for
															// whatever receiver listens for it.
															if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
																// Cancel the notification
																// by package, tag and id
																cancelIntent = new Intent(
																		"com.galmera.applauncher.ActionCancelNotification");

																cancelIntent
																		.putExtra(
																				"packageName",
																				messageInfo
																						.getStatusBarNotification()
																						.getPackageName());
																cancelIntent
																		.putExtra(
																				"tag",
																				messageInfo
																						.getStatusBarNotification()
																						.getTag());
																cancelIntent
																		.putExtra(
																				"id",
																				messageInfo
																						.getStatusBarNotification()
																						.getId());

																sendBroadcast(cancelIntent);
															} else {
																String key = messageInfo
																		.getStatusBarNotification()
																		.getKey();
																cancelIntent = new Intent(
																		"com.galmera.applauncher.ActionCancelNotification");

																cancelIntent.putExtra(
																		"key", key);

																sendBroadcast(cancelIntent);
															}
														} catch (PendingIntent.CanceledException e) {
															e.printStackTrace();
														}
													}
												}
											}
										}
									}
								}, Utility.launchAppDelayTime);
							}

						});

				// Setting up the action when app icon touched.
				recentButtons[this.appPosition]
						.setOnTouchListener(new View.OnTouchListener() {
							// Shows a selection overlay while pressed and clears it on release or
							// cancel. Returning false lets the click and long-click listeners
							// still fire.
							public boolean onTouch(View view,
									MotionEvent motionEvent) {
								switch (motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									recentButtons[appPosition]
											.setImageResource(R.drawable.app_shape_select);
									break;
								}
								case MotionEvent.ACTION_UP:
									recentButtons[appPosition]
											.setImageResource(R.drawable.app_shape_transparent);
									break;

								case MotionEvent.ACTION_CANCEL:
									recentButtons[appPosition]
											.setImageResource(R.drawable.app_shape_transparent);
									break;
								}
								return false;
							}
						});

				// Setting up the action when an app label is clicked.
				recentTexts[this.appPosition]
						.setOnClickListener(new View.OnClickListener() {
							// A tap on the label always launches the package directly, skipping
							// the badge check and the notification path that the icon uses.
							public void onClick(View view) {

								Log.d("Panda", "recentPackage = " + recentPackage);
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										Utility.launchPackage(activity,
												recentPackage);
									}
								}, Utility.launchAppDelayTime);
							}

						});

				recentButtons[this.appPosition]
						.setOnLongClickListener(new View.OnLongClickListener() {
							// Shakes the icon and opens popMenu for this slot's package. Returning
							// true consumes the long press, so no click follows it.
							public boolean onLongClick(View v) {
								Animation anim = AnimationUtils
										.loadAnimation(activity,
												R.anim.shake);
								v.startAnimation(anim);

								popMenu(v, recentApp);

								return true;
							}
						});
				
				// reset the highlighted item
				if (this.appPosition == animPosition) {
					// Undoes any fade or shrink left on the highlighted slot, once its content is
					// in place.
					recentButtons[animPosition].setAlpha(1f);
					recentButtons[animPosition].setScaleX(1f);
					recentButtons[animPosition].setScaleY(1f);
					recentTexts[animPosition].setAlpha(1f);
					recentTexts[animPosition].setScaleX(1f);
					recentTexts[animPosition].setScaleY(1f);
				}
			}
		}

		/**
		 * Runs on the main thread when refreshRecentButtons creates the task, so the package is
		 * chosen before the background work begins.
		 */
		AsyncTaskRecentApps(int positionNum, int animationPosition) {

			this.appPosition = positionNum;
			this.animPosition = animationPosition;
			
			String recentApps = sharedPrefs.getString(
					"recentPackages", "");

			// The stored list is split again here instead of being passed in. refreshRecentButtons
			// only creates a task for indexes below the length of its own split of the same
			// preference, so the index is in range as long as the preference has not changed in
			// between. An empty preference splits into one empty element, so index 0 always gets a
			// task.
			this.recentApp = recentApps.split(";")[this.appPosition];

		}

		/**
		 * Tries Utility.getAppInternalIcon first and falls back to the package manager icon. The
		 * label comes from a string resource for the headphones pseudo-package and from the
		 * package manager for any other package.
		 */
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... urls) {
			response = "OK";
			try {

				String recentPackage = this.recentApp;

				Log.d("Panda", "recentPackage added = " + recentPackage);
				applicationIcon = Utility.getAppInternalIcon(activity,
						recentPackage);
				// Fall back to the icon from the package manager
				if (applicationIcon == null) {
					Drawable icon = activity.getPackageManager()
							.getApplicationIcon(recentPackage);
					Bitmap bitmap = Utility.drawableToBitmap(icon);
					// Scaled to a square of screenWidth / Utility.iconScale pixels by integer
					// division; for example a 1080-pixel width with an iconScale of 6 gives 180 by
					// 180.
					Bitmap applicationIconBitmap = Bitmap.createScaledBitmap(
							bitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale, true);
					applicationIcon = new BitmapDrawable(getResources(),
							applicationIconBitmap);
				}

				// The headphones pseudo-package gets its icon rescaled to the same square and its
				// label from a string resource, because it is not looked up in the package
				// manager.
				if (recentPackage
						.equals("com.galmera.applauncher.headphones")) {
					// get application icon
					Bitmap applicationIconBitmap = Utility.drawableToBitmap(applicationIcon);

					applicationIconBitmap = Bitmap.createScaledBitmap(
							applicationIconBitmap, screenWidth / Utility.iconScale, screenWidth / Utility.iconScale,
							true);
					applicationIcon = new BitmapDrawable(getResources(),
							applicationIconBitmap);
					applicationName = getResources().getString(
							R.string.headphone_application);
				} else {

					ApplicationInfo ai = activity.getPackageManager()
							.getApplicationInfo(recentPackage, 0);
					applicationName = (String) (ai != null ? activity
							.getPackageManager().getApplicationLabel(ai) : "(unknown)");
					// Every occurrence of one fixed word and the space after it is removed from
					// the label.
					applicationName = applicationName.replace("Google ", "");
				}

			} catch (PackageManager.NameNotFoundException e) {
				// The failure is only printed; response is still "OK", so onPostExecute binds
				// whatever icon and label were set before it.
				e.printStackTrace();
			}
			return response;
		}
	}

	// Surface view
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Keeps the new holder and passes it to a FlashLight that already exists.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (flashLight != null) {
			flashLight.setSurfaceHolder(mHolder);
		}
	}

	/**
	 * Stops the preview before the holder is dropped.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (flashLight != null) {
			flashLight.stopPreview();
		}
		mHolder = null;
	}

	/**
	 * Applies the theme chosen by panelThemeStyle to backgrounds, text colours and icons, reads
	 * the state of each toggle, and schedules the memory gauge and a second Bluetooth check. Every
	 * array here has two entries, one per theme.
	 */
	private void updatePanelTheme() {

		int[] panelFrontBackgrounds = { R.drawable.round_corner_layout_launcher1,
				R.drawable.round_corner_layout_launcher2 };
		int[] panelTextColors = { R.color.panelText1, R.color.panelText2 };
		int[] panelToolBackgrounds = { R.drawable.circle_shape_blank_with_ring_selector1,
				R.drawable.circle_shape_blank_with_ring_selector2 };
		int[] panelMemoryBackgrounds = { R.drawable.circle_shape_blank_selector1,
				R.drawable.circle_shape_blank_selector2 };
		// Defaults to true, so labels show until the setting is turned off.
		boolean appNameDisplay = sharedPrefs.getBoolean(Utility.appNameDisplay,
				true);

		panelLayout[0].setBackgroundColor(getResources().getColor(
				new int[] { R.color.panelBackground1, R.color.panelBackground2 }[panelThemeStyle]));

		panelLayout[1].setBackgroundResource(panelFrontBackgrounds[panelThemeStyle]);
		panelLayout[2].setBackgroundResource(panelFrontBackgrounds[panelThemeStyle]);
		panelLayout[3].setBackgroundResource(panelFrontBackgrounds[panelThemeStyle]);
		panelLayout[4].setBackgroundResource(panelFrontBackgrounds[panelThemeStyle]);

		settingImageview
				.setImageResource(new int[] { R.drawable.menus_selector,
						R.drawable.menus2_selector }[panelThemeStyle]);
		for (int i = 0; i < this.menuButtons.length; i++) {
			this.menuButtons[i].setBackgroundResource(panelToolBackgrounds[panelThemeStyle]);
		}

		for (int i = 0; i < this.toolsMenuButtons.length; i++) {
			this.toolsMenuButtons[i]
					.setBackgroundResource(panelToolBackgrounds[panelThemeStyle]);
		}

		toolLayouts[0].setBackgroundResource(panelMemoryBackgrounds[panelThemeStyle]);

		// For those recent labels
		for (int i = 0; i < recentTexts.length; i++) {
			recentTexts[i]
					.setTextColor(getResources().getColor(panelTextColors[panelThemeStyle]));
			recentTexts[i].setVisibility(appNameDisplay ? TextView.VISIBLE
					: TextView.GONE);
		}

		moreTextview.setTextColor(getResources().getColor(
				panelTextColors[panelThemeStyle]));

		// For the original more label
		recentTexts[11].setVisibility(TextView.GONE);
		moreTextview.setVisibility(appNameDisplay ? TextView.VISIBLE
				: TextView.GONE);

		appNameTextview.setTextColor(getResources().getColor(
				panelTextColors[panelThemeStyle]));

		for (int i = 0; i < toolsMenuTexts.length; i++) {
			toolsMenuTexts[i].setTextColor(getResources().getColor(
					panelTextColors[panelThemeStyle]));
			toolsMenuTexts[i].setVisibility(appNameDisplay ? TextView.VISIBLE
					: TextView.GONE);
		}

		// Update the memory progress bar
		Handler handler = new Handler();
		// Measures memory 500 ms later on the main thread. At or above
		// Utility.memoryUsageWarningPercent the gauge uses the yellow colours of the theme, below
		// it the normal ones.
		handler.postDelayed(new Runnable() {
			public void run() {
				memoryUsagePercent = Utility
						.getMemoryUsagePercent(activity);
				final int percent = (int) Utility.getMemoryPercent(activity);
				if (percent >= Utility.memoryUsageWarningPercent) {
					memoryArcProgress.setFinishedStrokeColor(activity
							.getResources()
							.getColor(
									new int[] {
											R.color.memoryProgressFinishedYellow1,
											R.color.memoryProgressFinishedYellow2 }[panelThemeStyle]));
					memoryArcProgress.setTextColor(activity
							.getResources()
							.getColor(
									new int[] {
											R.color.memoryTextYellow1,
											R.color.memoryTextYellow2 }[panelThemeStyle]));
				} else {
					memoryArcProgress.setFinishedStrokeColor(activity
							.getResources()
							.getColor(
									new int[] {
											R.color.memoryProgressFinished1,
											R.color.memoryProgressFinished2 }[panelThemeStyle]));
					memoryArcProgress.setTextColor(activity
							.getResources()
							.getColor(
									new int[] {
											R.color.memoryTextWhite1,
											R.color.memoryTextWhite2 }[panelThemeStyle]));
				}

				// Animates from the last shown value over 300 ms. Example: the first resume goes 0
				// to 63, and the next one, measuring 70, goes 63 to 70.
				ValueAnimator va = ValueAnimator.ofInt(prePercent, percent);
				int mDuration = 300; // in millis
				va.setDuration(mDuration);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						memoryArcProgress.setProgress(value);
						memoryArcProgress.setBottomText(value + "%");
					}
				});
				va.addListener(new Animator.AnimatorListener() {

					public void onAnimationStart(Animator animator) {

					}

					public void onAnimationEnd(Animator animator) {
						prePercent = percent;
					}

					public void onAnimationCancel(Animator animator) {

					}

					public void onAnimationRepeat(Animator animator) {

					}
				});
				va.start();
			}
		}, 500);

		// check the bluetooth status
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// For device which does not have Bluetooth local adapter
		if (mBluetoothAdapter == null)
			menuButtons[5].setImageResource(panelThemeStyle == 0 ? R.drawable.bluetooth_off
					: R.drawable.bluetooth_off2);
		else if (mBluetoothAdapter.isEnabled()) {

			menuButtons[5].setImageResource(panelThemeStyle == 0 ? R.drawable.bluetooth_on
					: R.drawable.bluetooth_on2);
		} else {
			menuButtons[5].setImageResource(panelThemeStyle == 0 ? R.drawable.bluetooth_off
					: R.drawable.bluetooth_off2);
		}

		// Check the bluetooth status again after a delay
		Handler handler2 = new Handler();
		// Checks the Bluetooth state again 1.5 seconds later, so a change that happens shortly
		// after resuming still updates the icon.
		handler2.postDelayed(new Runnable() {
			public void run() {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// For device which does not have Bluetooth local adapter
				if (mBluetoothAdapter == null)
					menuButtons[5].setImageResource(panelThemeStyle == 0 ? R.drawable.bluetooth_off
							: R.drawable.bluetooth_off2);
				else if (mBluetoothAdapter.isEnabled()) {

					menuButtons[5].setImageResource(panelThemeStyle == 0 ? R.drawable.bluetooth_on
							: R.drawable.bluetooth_on2);
				} else {
					menuButtons[5].setImageResource(panelThemeStyle == 0 ? R.drawable.bluetooth_off
							: R.drawable.bluetooth_off2);
				}

			}

		}, 1500);

		// Reads the airplane mode setting with a default of 0; only the value 1 counts as on.
		boolean isAirplaneMode = Settings.System.getInt(
				activity.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		if (isAirplaneMode) {
			menuButtons[6].setImageResource(panelThemeStyle == 0 ? R.drawable.airplane_mode_on
					: R.drawable.airplane_mode_on2);
		} else {
			menuButtons[6].setImageResource(panelThemeStyle == 0 ? R.drawable.airplane_mode_off
					: R.drawable.airplane_mode_off2);
		}

		getWifiConnectionStatus();

		// The mobile data icon comes from Utility.isMobileDataEnabled and the theme, both read at
		// each refresh.
		menuButtons[7].setImageResource(Utility.isMobileDataEnabled(activity) ? (panelThemeStyle == 0 ? R.drawable.data_on
				: R.drawable.data_on2) : (panelThemeStyle == 0 ? R.drawable.data_off
				: R.drawable.data_off2));

		// Menu buttons
		this.toolsMenuButtons[0]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.now_storage
						: R.drawable.now_storage2);
		this.toolsMenuButtons[1]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.now_gallery
						: R.drawable.now_gallery2);
		this.toolsMenuButtons[2]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.now_uninstall
						: R.drawable.now_uninstall2);
		ImageView boostbutton = (ImageView) this.findViewById(R.id.boost_button);
		boostbutton.setImageResource(panelThemeStyle == 0 ? R.drawable.now_memory
				: R.drawable.now_memory2);

		this.menuButtons[1]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.calculator
						: R.drawable.calculator2);
		this.menuButtons[2]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.alarm_clock
						: R.drawable.alarm_clock2);
		this.menuButtons[3]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.camera
						: R.drawable.camera2);

		this.menuButtons[8]
				.setImageResource(panelThemeStyle == 0 ? R.drawable.settings
						: R.drawable.settings2);

		// flashlight button

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below API 23 a FlashLight object exists only while the light is on, because
			// toggleFlashlight releases it when off, so its presence picks the on icon.
			if (flashLight == null)
				menuButtons[0]
						.setImageResource(panelThemeStyle == 0 ? R.drawable.flashlight_off
								: R.drawable.flashlight_off2);
			else
				menuButtons[0]
						.setImageResource(panelThemeStyle == 0 ? R.drawable.flashlight_on
								: R.drawable.flashlight_on2);
		} else {
			// Android 6.0 and above
			menuButtons[0]
					.setImageResource(isFlashOn ? (panelThemeStyle == 0 ? R.drawable.flashlight_on
							: R.drawable.flashlight_on2)
							: (panelThemeStyle == 0 ? R.drawable.flashlight_off
									: R.drawable.flashlight_off2));
		}

	}

	/**
	 * Switches the light on a new thread and broadcasts the flashlight on or off action for the
	 * new state.
	 */
	private void toggleFlashlight() {
		Thread thread = new Thread() {
			public void run() {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// Below API 23 this toggles the FlashLight on a background thread. flashLight
					// is created by the click handler before this thread starts; the threads of
					// quick taps take turns, and one that finds it released by an earlier one
					// has nothing left to switch.
					synchronized (DialogPanda.this) {
						if (flashLight == null)
							return;
						// Toggles from the object's own state, and the broadcast that follows
						// reports the state read after the toggle.
						flashLight.turnOn(!flashLight.getIsOn());

						Intent myIntent = new Intent(
								flashLight.getIsOn() ? "com.galmera.applauncher.ActionFlashlightOn"
										: "com.galmera.applauncher.ActionFlashlightOff");
						sendBroadcast(myIntent);

						// Once the light is off, the preview is stopped and the object released,
						// so the next tap creates a new FlashLight.
						if (flashLight != null && !flashLight.getIsOn()) {
							flashLight.stopPreview();
							flashLight.cleanUp();
							flashLight = null;
						}
					}
				} else {
					// Android 6.0 and above
					String[] cameraIdList;
					// Flips isFlashOn and sets torch mode on the first camera that reports a flash
					// unit, then stops looking.
					try {
						cameraIdList = cameraManager.getCameraIdList();
						for (String id : cameraIdList) {
							if (cameraManager
									.getCameraCharacteristics(id)
									.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
								isFlashOn = !isFlashOn;
								// Turn the flash on or off
								cameraManager.setTorchMode(id, isFlashOn);

								Intent myIntent = new Intent(
										isFlashOn ? "com.galmera.applauncher.ActionFlashlightOn"
												: "com.galmera.applauncher.ActionFlashlightOff");
								sendBroadcast(myIntent);

								break;
							}
						}
					} catch (CameraAccessException e) {
						e.printStackTrace();
					}

				}
			}
		};
		thread.start();
	}

	/**
	 * Shows a shaking finger hint near the settings icon until the settings icon has been tapped
	 * once, which stores fingerShake as true.
	 */
	private void SettingsAnimation() {
		ImageView finger_imageview = (ImageView) findViewById(R.id.finger_imageview);
		// Clearing first means that repeated onResume calls restart the shake from the beginning.
		finger_imageview.clearAnimation();
		boolean fingerShake = sharedPrefs.getBoolean("fingerShake", false);
		if (!fingerShake) {
			finger_imageview.setVisibility(View.VISIBLE);
			Animation shakeAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.finger_shake);
			finger_imageview.startAnimation(shakeAnimation);

		} else {
			finger_imageview.setVisibility(View.GONE);
		}
	}
}
