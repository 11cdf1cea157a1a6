/*
 * Lists running apps with their memory use as checkable rows, and frees memory by killing the
 * background processes of the checked apps, then animates a countdown and a result screen.
 * onCreate wires the views and starts TasksManagerIconTask, which builds taskInfoList off the UI
 * thread; its onPostExecute attaches TaskManagerAdapter, enables the boost button and starts icon
 * loading. Checkbox clicks flip each TaskInfo's checked flag and refresh the button label through
 * refreshBoostButton. A boost click hides the list, starts one KillProcessTask per checked entry
 * and runs updateMemorySize, which counts the checked total down to zero, shows the percent gained
 * and closes the activity 30 seconds later. taskInfoList is shared by the background tasks, the
 * adapter and the click handlers, and it stays null until the first task finishes.
 */
package com.galmera.applauncher;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.applauncher.utils.TaskInfo;
import com.galmera.applauncher.utils.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;

public class BoostManagerActivity extends Activity {

	private PackageManager packageManager;
	private ListView listViewAppManager;
	private TaskManagerAdapter taskManagerAdapter;
	private int uninstallRequestCode = 100;
	private Button boostButton;

	private TextView percentTextview;
	private TextView memoryTextview;
	private TextView boostedTextview;
	private TextView memorySizeUnit;
	private TextView freeableTextview;
	private TextView taskInfoTextview;
	private LinearLayout memoryLayout;

	/**
	 * Null until TasksManagerIconTask's background step assigns it; indexes into it are the
	 * positions used by the adapter, AppManagerIconTask and KillProcessTask.
	 */
	private List<TaskInfo> taskInfoList;
	/**
	 * Paused in onPause and restarted in onResume only when it is non-null.
	 */
	private MediaPlayer mMediaPlayer;
	private LinearLayout llAd;

	private TextureView textureView;
	private ImageView playIcon;
	private ActivityManager activityManager;
	/**
	 * Memory use in percent read at creation; after the countdown it is subtracted from a fresh
	 * reading's counterpart to get the gain shown.
	 */
	private double memoryUsagePercent = 0;
	private ImageView boostFanImageView;
	private ImageView boostedOKImageView;
	private LinearLayout bottomLayout;
	private LinearLayout infoLayout;
	private RelativeLayout boostedRelativelayout;
	/**
	 * Set on each boost click to 70% of the info layout's height, taken before that layout is
	 * stretched to the full screen height.
	 */
	private int infoLayoutHeightOriginal = 0;
	private LinearLayout boostedLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boost_manager);

		packageManager = getPackageManager();
		activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

		boostButton = (Button) findViewById(R.id.boost_button);
		taskInfoTextview = (TextView) findViewById(R.id.task_info_textview);
		percentTextview = (TextView) findViewById(R.id.percent_textview);
		memoryTextview = (TextView) findViewById(R.id.memory_textview);
		boostedTextview = (TextView) findViewById(R.id.boosted_textview);
		memorySizeUnit = (TextView) findViewById(R.id.memory_size_unit_textview);
		freeableTextview = (TextView) findViewById(R.id.freeable_textview);
		memoryLayout = (LinearLayout) findViewById(R.id.memory_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		llAd = (LinearLayout) findViewById(R.id.ll_ad);
		boostedLayout= (LinearLayout) findViewById(R.id.boosted_layout);

		//fancy boosting animation
		boostedRelativelayout= (RelativeLayout) findViewById(R.id.boosted_relativelayout);
		boostFanImageView= (ImageView) findViewById(R.id.boost_fan_imageview);
		boostedOKImageView= (ImageView) findViewById(R.id.boosted_ok_imageview);
		// Shows the current memory usage amount until a boost click hides this label.
		taskInfoTextview.setText(Utility.getMemoryUsageAmount(this));
		boostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listViewAppManager.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				// Multiplying before dividing keeps integer math from truncating 7 / 10 to 0; a
				// 455 px layout gives 3185 / 10 = 318.
				infoLayoutHeightOriginal = infoLayout.getHeight() * 7 / 10;
				infoLayout.getLayoutParams().height = Utility.getScreenHeight(BoostManagerActivity.this);
				infoLayout.requestLayout();
				boostedLayout.setVisibility(View.VISIBLE);
				taskInfoTextview.setVisibility(View.GONE);

				// 3600 degrees in 4000 ms is ten full turns at constant speed, timed to match the
				// 4000 ms countdown and color fade in updateMemorySize.
				RotateAnimation rotate = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(4000);
				rotate.setInterpolator(new LinearInterpolator());
				boostFanImageView.startAnimation(rotate);


				// Each KillProcessTask clears its entry's checked flag in onPostExecute, which
				// runs on the UI thread only after this click handler returns, so updateMemorySize
				// below still sees every checked entry.
				for (int i = 0; i < taskInfoList.size(); i++) {
					if (taskInfoList.get(i).isChecked()) {
						new KillProcessTask(i).execute();
					}
				}


				updateMemorySize();

			}

		});

		listViewAppManager = (ListView) findViewById(R.id.app_manager_listview);
		taskManagerAdapter = new TaskManagerAdapter();

		// The percent comes from the launching intent's "memoryUsagePercent" extra when the intent
		// has extras; otherwise it is read now.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String percent = bundle.getString("memoryUsagePercent");
			percentTextview.setText(percent);
		} else {
			percentTextview.setText(Utility.getMemoryUsagePercent(this));
		}

		memoryUsagePercent = Utility.getMemoryPercent(this);
		// Stays disabled until TasksManagerIconTask finishes, because the click handler walks
		// taskInfoList, which is null before then.
		boostButton.setEnabled(false);
		new TasksManagerIconTask().execute();
	}

	/**
	 * Loads the icon and app name on a background thread for every entry that has a package name
	 * but no icon yet; a package that is not found is logged and the entry is left as it was.
	 */
	void refreshAppIcons() {
		new Thread() {
			public void run() {

				for (TaskInfo item : taskInfoList) {
					try {
						if (!item.getPackageName().isEmpty()) {
							// The name is set only together with the icon, so an entry whose icon
							// AppManagerIconTask already filled keeps its current name.
							if (item.getAppIcon() == null) {
								Drawable drawable = packageManager
										.getApplicationIcon(item.getPackageName());
								item.setAppIcon(drawable);
								String appName = Utility.getAppName(
										BoostManagerActivity.this, item.getPackageName());
								item.setAppName(appName);
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Shows the names and icons loaded here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						taskManagerAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Holds a row's subviews in the row view's tag, so a recycled row is rebound without another
	 * findViewById lookup.
	 */
	class ViewHolderAppManager {
		public TextView appTitleTextView;
		public TextView appProcessTextView;
		public TextView appSizeTextView;
		public ImageView appIconImageView;
		public CheckBox appCheckbox;
	}

	/**
	 * Loads the icon for the single row at position, started by getView when that row has no icon
	 * yet.
	 */
	public class AppManagerIconTask extends AsyncTask<Void, String, String> {
		private int position;

		public AppManagerIconTask(int position) {
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				Drawable drawable = packageManager.getApplicationIcon(taskInfoList
						.get(position).getPackageName());
				// The icon is stored on the background thread; the list redraws later in
				// onPostExecute.
				taskInfoList.get(position).setAppIcon(drawable);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed load redraws nothing, as the redraw would start the same load again
			// without end.
			if (taskInfoList.get(position).getAppIcon() != null)
				taskManagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sums the memory sizes of the checked entries and shows the total in the button label only
	 * when it is above zero. The formatted total is split into a number and a unit: for "12.5 MB"
	 * the unit is the last two characters, "MB", and the number is everything before the last
	 * three, "12.5". The split expects the formatted text to end in a space and a two-letter unit.
	 */
	private void refreshBoostButton() {
		long totalMemorySize = 0;

		for (int i = 0; i < taskInfoList.size(); i++) {
			if (taskInfoList.get(i).isChecked()) {
				totalMemorySize += taskInfoList.get(i).getMemorySize();
			}
		}
		if (totalMemorySize > 0) {
			boostButton.setText(getString(R.string.boost_capital) + " ("
					+ Utility.formatKBSize(totalMemorySize) + ")");
		} else {
			boostButton.setText(getString(R.string.boost_capital));
		}
		memorySizeUnit.setText(
				Utility.formatKBSize(totalMemorySize)
						.substring(
								(Utility.formatKBSize(totalMemorySize)).length() - 2,
								(Utility.formatKBSize(totalMemorySize)).length()));
		memoryTextview.setText(Utility.formatKBSize(totalMemorySize).substring(0,
				(Utility.formatKBSize(totalMemorySize)).length() - 3));
	}

	/**
	 * One row per taskInfoList entry; it must not be attached before that list exists, since
	 * getCount reads it.
	 */
	public class TaskManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taskInfoList.size();
		}

		@Override
		public TaskInfo getItem(int position) {
			return taskInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolderAppManager holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.row_boost, parent, false);

				holder = new ViewHolderAppManager();
				holder.appTitleTextView = (TextView) convertView
						.findViewById(R.id.app_title_textview);
				holder.appProcessTextView = (TextView) convertView
						.findViewById(R.id.app_process_textview);
				holder.appSizeTextView = (TextView) convertView
						.findViewById(R.id.app_size_textview);
				holder.appIconImageView = (ImageView) convertView
						.findViewById(R.id.app_icon_imageView);
				holder.appCheckbox = (CheckBox) convertView
						.findViewById(R.id.app_checkbox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderAppManager) convertView.getTag();
			}
			final TaskInfo taskInfo = taskInfoList.get(position);
			holder.appTitleTextView.setText(taskInfo.getAppName());
			// Exactly one process uses the singular label, more than one the plural; zero
			// processes also gets the singular, as "0 " plus that label.
			String processes = taskInfoList.get(position).getProcessNames()
					.size()
					+ " " + getResources().getString(R.string.process);

			if (taskInfoList.get(position).getProcessNames().size() > 1) {
				processes = taskInfoList.get(position).getProcessNames().size()
						+ " " + getResources().getString(R.string.processes);
			}

			// Ignored entries get the advice text appended here and are grayed out when unchecked
			// below.
			if (taskInfo.isIgnored()) {
				processes += getResources().getString(R.string.advice);
			}
			holder.appProcessTextView.setText(processes);
			holder.appSizeTextView.setText(Utility.formatKBSize(taskInfo
					.getMemorySize()));
			Log.d("Panda", "process = " + taskInfo.getPackageName() + " "
					+ taskInfo.getAppName() + " "
					+ Utility.formatKBSize(taskInfo.getMemorySize()));
			// A row with no icon starts an AppManagerIconTask for its position; the icon appears
			// once that task redraws the list.
			if (taskInfo.getAppIcon() != null) {
				holder.appIconImageView.setImageDrawable(taskInfo.getAppIcon());
			} else {
				AppManagerIconTask appIconTask = new AppManagerIconTask(position);
				appIconTask.execute();
			}
			holder.appCheckbox.setChecked(taskInfo.isChecked());
			// The listener is set again on every bind so it captures this position's TaskInfo and
			// not the one the recycled view was first built for.
			holder.appCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles itself before onClick runs, so isChecked here is already
					// the new state.
					taskInfo.setChecked(holder.appCheckbox.isChecked());
					refreshBoostButton();

					if (taskInfo.isIgnored()) {
						if (taskInfo.isChecked()) {
							holder.appTitleTextView
									.setTextColor(getResources().getColor(
											R.color.darkGrayColor));
							holder.appSizeTextView.setTextColor(getResources()
									.getColor(R.color.darkGrayColor));
						} else {
							holder.appTitleTextView.setTextColor(getResources()
									.getColor(R.color.processGray));
							holder.appSizeTextView.setTextColor(getResources()
									.getColor(R.color.processGray));
						}
					}
				}
			});

			// Colors are set on every bind because a recycled row keeps its previous colors; only
			// an ignored, unchecked entry gets processGray, all others darkGrayColor.
			if (taskInfo.isIgnored()) {
				if (taskInfo.isChecked()) {
					holder.appTitleTextView.setTextColor(getResources().getColor(
							R.color.darkGrayColor));
					holder.appSizeTextView.setTextColor(getResources().getColor(
							R.color.darkGrayColor));
				} else {
					holder.appTitleTextView.setTextColor(getResources().getColor(
							R.color.processGray));
					holder.appSizeTextView.setTextColor(getResources().getColor(
							R.color.processGray));
				}
			} else {
				holder.appTitleTextView.setTextColor(getResources().getColor(
						R.color.darkGrayColor));
				holder.appSizeTextView.setTextColor(getResources().getColor(
						R.color.darkGrayColor));
			}

			return convertView;
		}
	}

	/**
	 * Orders entries with larger memory sizes first; equal sizes return -1.
	 */
	private Comparator<TaskInfo> taskSizeComparator = new Comparator<TaskInfo>() {

		@Override
		public int compare(TaskInfo lhs, TaskInfo rhs) {
			return lhs.getMemorySize() >= rhs.getMemorySize() ? -1 : 1;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.apps_gift_menu, menu);
		return true;
	}

	/**
	 * Sums the checked sizes again, then animates a value from 0 to 1 over 4000 ms and shows the
	 * remaining amount as total * (1 - value); a total of 20000 at value 0.25 shows 15000. At the
	 * end it swaps in the result view.
	 */
	private void updateMemorySize() {
		long totalMemorySize = 0;

		for (int i = 0; i < taskInfoList.size(); i++) {
			if (taskInfoList.get(i).isChecked()) {
				totalMemorySize += taskInfoList.get(i).getMemorySize();
			}
		}

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		final long finalTotalMemorySize = totalMemorySize;
		valueAnimator.setDuration(4000);
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) (animation.getAnimatedValue());
						float leftMemorySize = finalTotalMemorySize * (1 - value);
						String unit = Utility.formatKBSize((long) leftMemorySize)
								.substring((Utility.formatKBSize((long) leftMemorySize))
										.length() - 2,
										(Utility.formatKBSize((long) leftMemorySize))
												.length());

						String memory = Utility.formatKBSize((long) leftMemorySize)
								.substring(
										0,
										(Utility.formatKBSize((long) leftMemorySize))
												.length() - 3);
						// Makes the number always show a decimal digit: "12." becomes "12.0" and
						// "12" becomes "12.0".
						if (memory.endsWith(".")) {
							memory += "0";
						}

						if (!memory.contains(".")) {
							memory += ".0";
						}
						memorySizeUnit.setText(unit);
						memoryTextview.setText(memory);
						boostButton.setText(getString(R.string.boost_capital)
								+ " (" + Utility.formatKBSize((long) leftMemorySize)
								+ ")");

						// On the last frame the value is 1, so the remaining size is exactly 0 and
						// the plain "0" replaces the formatted text.
						if (leftMemorySize == 0) {
							memoryTextview.setText("0");
							boostButton.setText(getString(R.string.boost_capital)
									+ "( 0 KB)");
						}

					}
				});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				boostFanImageView.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final double memoryUsagePercentNew = Utility
								.getMemoryPercent(BoostManagerActivity.this);
						final double boostedPercent = memoryUsagePercent
								- memoryUsagePercentNew;
						memoryTextview.setVisibility(View.GONE);
						memorySizeUnit.setText("%");
						boostedOKImageView.setVisibility(View.VISIBLE);
						freeableTextview.setText(getResources().getString(
								R.string.boosted));

						boostedTextview.setVisibility(View.VISIBLE);
						if (boostedPercent > 0) {
							DecimalFormat df = new DecimalFormat("##0.0");
							boostedTextview.setText(df.format(boostedPercent));
						} else {
							boostedTextview.setText(getResources().getString(
									R.string.optimized));
							freeableTextview.setVisibility(View.GONE);
							memorySizeUnit.setVisibility(View.GONE);
						}
						Animation animation = AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.anim.zoom_in_half);
						memoryLayout.startAnimation(animation);
					}
				}, 250);

				// hide activity
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						BoostManagerActivity.this.finish();
						BoostManagerActivity.this.overridePendingTransition(
								R.anim.slide_in_top, R.anim.slide_out_bottom);
					}
				}, 30000);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		valueAnimator.start();

		// Fades the info layout's background from yellow to blue over the same 4000 ms;
		// ObjectAnimator drives it through the view's setBackgroundColor.
		ObjectAnimator colorAnim = ObjectAnimator.ofObject(
				infoLayout,
				"backgroundColor",
				new ArgbEvaluator(),
				getResources().getColor(R.color.boostYellowColor),
				getResources().getColor(R.color.boostedBlueColor));
		colorAnim.setDuration(4000);
		colorAnim.start();


	}

	/**
	 * Finishes with the slide transition instead of the default one.
	 */
	@Override
	public void onBackPressed() {
		BoostManagerActivity.this.finish();
		BoostManagerActivity.this.overridePendingTransition(
				R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

	/**
	 * Asks the ActivityManager to kill every process name of one entry and then its package;
	 * killBackgroundProcesses only ends processes the system treats as background. The checked
	 * flag is cleared afterwards on the UI thread, so a later pass no longer counts this entry.
	 */
	public class KillProcessTask extends AsyncTask<Void, String, String> {

		int position = 0;

		public KillProcessTask(int position) {
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			List<String> processNames = taskInfoList.get(position)
					.getProcessNames();
			for (String processName : processNames) {
				activityManager.killBackgroundProcesses(processName);
			}

			activityManager.killBackgroundProcesses(taskInfoList.get(position)
					.getPackageName());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			taskInfoList.get(position).setChecked(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/**
	 * densityDpi / 160 is the scale from dp to pixels; 16 dp at 480 dpi gives 16 * 3 = 48 px,
	 * truncated toward zero.
	 */
	private int convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Copies the file at the given URL to a videos folder under external storage, 1024 bytes at a
	 * time; any exception is logged and the task returns null.
	 */
	class DownloadFileFromURL extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... f_url) {
			int count;
			try {
				// The name is the last path segment with any query removed, so ".../clip.mp4?x=1"
				// is saved as "clip.mp4".
				String fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
				if (fileName.contains("?")) {
					fileName = fileName.substring(0, fileName.indexOf("?"));
				}

				File dir = new File(Environment.getExternalStorageDirectory().toString() + "/data/appnext/videos/");
				// mkdirs creates any missing parent folders and just returns false when the folder
				// already exists.
				dir.mkdirs(); // this line creates folder

				URL url = new URL(f_url[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				OutputStream output = null;
				try {
					output = new FileOutputStream(Environment
							.getExternalStorageDirectory().toString()
							+ "/data/appnext/videos/" + fileName);

					byte data[] = new byte[1024];

					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
				} finally {
					if (output != null)
						output.close();
					input.close();
				}

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}
	}


	/**
	 * Decodes a bitmap from a URL off the UI thread and sets it on the given ImageView in
	 * onPostExecute; a failed load passes null, which clears the image.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView = null;

		public DownloadImagesTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return download_Image(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (imageView != null) {
				imageView.setImageBitmap(result);
			}
		}

		/**
		 * Returns null when the connection or read throws an IOException, or when the stream does
		 * not decode as an image.
		 */
		private Bitmap download_Image(String url) {
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					BufferedInputStream bis = new BufferedInputStream(is);
					bm = BitmapFactory.decodeStream(bis);
					bis.close();
				} finally {
					is.close();
				}
			} catch (IOException e) {
				Log.e("Hub", "Error getting the image from server : "
						+ e.getMessage().toString());
			}
			return bm;
		}
	}

	/**
	 * Builds taskInfoList in the background and then, on the UI thread, reveals the list and
	 * enables boosting.
	 */
	public class TasksManagerIconTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {

			List<TaskInfo> mTaskInfo = null;
			// Process listing is chosen by API level: getRunningProcess23 from LOLLIPOP_MR1 (API
			// 22) upward, getRunningProcess below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				mTaskInfo = Utility.getRunningProcess23(BoostManagerActivity.this);
			}else {
				mTaskInfo = Utility.getRunningProcess(BoostManagerActivity.this);
			}

			taskInfoList = Utility.getTaskInfoList(mTaskInfo);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			boostButton.setEnabled(true);
			((LinearLayout) findViewById(R.id.spinner_layout))
					.setVisibility(View.GONE);
			// The adapter is attached only now because its methods read taskInfoList, which was
			// just assigned.
			listViewAppManager.setAdapter(taskManagerAdapter);
			refreshBoostButton();
			refreshAppIcons();

			// Flips the percent view out and the memory layout in at the same time, replacing the
			// loading percent with the freeable amount.
			AnimatorSet flipOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.anim.flip_right_out);
			AnimatorSet flipInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.anim.flip_left_in);
			flipOutSet.setTarget(percentTextview);
			flipInSet.setTarget(memoryLayout);
			flipOutSet.start();
			flipInSet.start();
		}
	}

}
