/*
 * Reads and writes the app, notification and removedApp tables that DBHelper defines, all through
 * one shared SQLiteDatabase handle. open() must come before any other call, since every method
 * dereferences that handle and it is null until then and again after close(). The save methods
 * each run inside a transaction that endDatabaseTransaction ends. Notification rows hold one count
 * per package, which insertNotification and deleteNotification step up and down. The music, file
 * manager, gallery and camera lookups match app names against keyword lists with LIKE.
 */
package com.galmera.applauncher.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galmera.applauncher.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppInfoDataSource {

	/**
	 * Null while closed; open() sets it and close() clears it.
	 */
	private SQLiteDatabase database = null;
	private DBHelper dbHelper;

	public AppInfoDataSource(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() throws SQLException {

		// A repeated open() keeps the handle obtained the first time; after close() a new one is taken.
		if (database == null)
			database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
		database = null;
	}

	/**
	 * Inserts every entry in one transaction, reusing one compiled statement and rebinding it for
	 * each row. If any insert throws, setTransactionSuccessful is skipped and all rows are rolled
	 * back. Rows are only appended, so saving a package twice leaves two rows for it.
	 */
	public void saveAppInfoList(List<AppInfo> appInfoList) {
		try {
			String sql = "insert into app (app_name, package_name, app_version, app_date) VALUES (?, ?, ?, ?);";
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement(sql);
			Iterator<AppInfo> appListIterator = appInfoList.iterator();
			while (appListIterator.hasNext()) {
				AppInfo appinfo = appListIterator.next();
				String appName = appinfo.getAppName();
				// A name such as "Google Maps" is stored as "Maps", while plain "Google" is kept.
				// replace removes every "Google " in the name, and "Googlebox", which has no
				// space, stays unchanged.
				if (appName.startsWith("Google") && !appName.equals("Google"))
					appName = appName.replace("Google ", "");
				stmt.bindString(1, appName);

				stmt.bindString(2, appinfo.getAppPackage());
				stmt.bindString(3, appinfo.getAppVersion());
				stmt.bindLong(4, appinfo.getAppDate());
				stmt.execute();
				stmt.clearBindings();

			}
			stmt.close();
			database.setTransactionSuccessful();
		} finally {
			// Runs after success and after an exception alike, so the transaction begun above is
			// always ended; it commits only if setTransactionSuccessful was reached.
			endDatabaseTransaction(database);
		}
	}

	/**
	 * Single-row form of saveAppInfoList, with the same name trimming, in its own transaction.
	 */
	public void saveAppInfo(AppInfo appInfo) {
		try {
			String sql = "insert into app (app_name, package_name, app_version, app_date) VALUES (?, ?, ?, ?);";
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement(sql);
			String appName = appInfo.getAppName();
			if (appName.startsWith("Google") && !appName.equals("Google"))
				appName = appName.replace("Google ", "");
			stmt.bindString(1, appName);

			stmt.bindString(2, appInfo.getAppPackage());
			stmt.bindString(3, appInfo.getAppVersion());
			stmt.bindLong(4, appInfo.getAppDate());
			stmt.execute();
			stmt.clearBindings();
			stmt.close();

			database.setTransactionSuccessful();
		} finally {
			endDatabaseTransaction(database);
		}
	}

	/**
	 * Returns every stored row ordered by app_name. Each row goes through the two-argument AppInfo
	 * constructor, so compareString is computed from the name; the icon is left unset.
	 */
	public List<AppInfo> getAppInfoList() {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		Cursor cursor = database.query(DBHelper.tableAPP, new String[] {
				DBHelper.columnAppName, DBHelper.columnPackageName,
				DBHelper.columnAppVersion, DBHelper.columnAppDate }, null,
				null, null, null, DBHelper.columnAppName);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo(cursor.getString(0),
					cursor.getString(1));
			appInfo.setAppVersion(cursor.getString(2));
			appInfo.setAppDate(cursor.getLong(3));
			appList.add(appInfo);

		}
		cursor.close();
		return appList;
	}

	/**
	 * Returns the first row for the package in name order. When nothing matches, the result keeps
	 * the no-argument defaults, so a missing package shows as an empty package name rather than
	 * null.
	 */
	public AppInfo getAppInfo(String packageName) {
		AppInfo appInfo = new AppInfo();
		Cursor cursor = database.query(DBHelper.tableAPP, new String[] {
				DBHelper.columnAppName, DBHelper.columnPackageName,
				DBHelper.columnAppVersion, DBHelper.columnAppDate },
				DBHelper.columnPackageName + " = ?",
				new String[] { String.valueOf(packageName) },
				null, null, DBHelper.columnAppName);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			appInfo.setAppName(cursor.getString(0));
			appInfo.setAppPackage(cursor.getString(1));
			appInfo.setAppVersion(cursor.getString(2));
			appInfo.setAppDate(cursor.getLong(3));
			break;
		}
		cursor.close();
		return appInfo;
	}

	/**
	 * An error from endTransaction is only printed and does not propagate out of the finally block
	 * that calls this.
	 */
	private void endDatabaseTransaction(SQLiteDatabase dbRef) {
		try {
			if (dbRef != null) {
				dbRef.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all rows for the package, duplicates included, without a transaction.
	 */
	public void deleteAppInfo(String packageName) {
		String sql = "delete from " + DBHelper.tableAPP + " where "
				+ DBHelper.columnPackageName + " = ?";
		database.execSQL(sql, new Object[] { packageName });
	}

	/**
	 * One entry per row, pairing a package with its count, newest notification_date first.
	 */
	public List<NotificationInfo> getNotificationList() {
		List<NotificationInfo> notificationList = new ArrayList<NotificationInfo>();

		Cursor cursor = database.query(DBHelper.tableNotification,
				new String[] { DBHelper.columnNotificationPackageName,
						DBHelper.columnNotificationNumber }, null, null, null,
				null, DBHelper.columnNotificationDate + " DESC");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			NotificationInfo notificationInfo = new NotificationInfo(
					cursor.getString(0), cursor.getInt(1));
			notificationList.add(notificationInfo);

		}
		cursor.close();
		return notificationList;
	}

	/**
	 * True when the table has any row at all, whatever its count.
	 */
	public boolean hasNotification() {
		Cursor cursor = database.query(DBHelper.tableNotification,
				new String[] { DBHelper.columnNotificationPackageName,
						DBHelper.columnNotificationNumber }, null, null, null,
				null, DBHelper.columnNotificationDate + " DESC");
		int numberRecord = cursor.getCount();

		cursor.close();
		return numberRecord > 0;
	}

	/**
	 * Returns 0 when the package has no row; if several rows match, the last one the cursor visits
	 * wins.
	 */
	public int getNotificationNumber(String packageName) {
		int number = 0;

		Cursor cursor = database.query(DBHelper.tableNotification,
				new String[] { DBHelper.columnNotificationNumber },
				DBHelper.columnNotificationPackageName + " = ?",
				new String[] { String.valueOf(packageName) }, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			number = cursor.getInt(0);
		}
		cursor.close();
		return number;
	}

	public void insertNotification(String packageName) {
		int number = getNotificationNumber(packageName);
		String sql = "";
		number++;
		// A package with no row reads as 0 and becomes 1, so it gets an insert with count 1. An
		// existing count of 3 becomes 4 instead, through an update that adds 1 in SQL and stamps
		// the current time.
		if (number == 1)
			sql = "insert into notification (notification_package, notification_number, notification_date) VALUES (?, 1, "
					+ System.currentTimeMillis()
					+ ");";
		else
			sql = "update notification set notification_number = "
					+ DBHelper.columnNotificationNumber
					+ " + 1 , notification_date = " + System.currentTimeMillis()
					+ "  where "
					+ DBHelper.columnNotificationPackageName + " = ?";

		Log.d("Panda", "insertNotification " + packageName + " " + number);
		database.execSQL(sql, new Object[] { packageName });
	}

	/**
	 * Overwrites the count and date; if the package has no row, nothing is inserted.
	 */
	public void updateNotification(String packageName, int number) {
		String sql = "";
		sql = "update notification set notification_number = "
				+ String.valueOf(number) + " , "
				+ DBHelper.columnNotificationDate + " = "
				+ System.currentTimeMillis() + "  where "
				+ DBHelper.columnNotificationPackageName + " = ?";

		database.execSQL(sql, new Object[] { packageName });
	}

	public void deleteNotification(String packageName) {
		String sql = "";
		int number = getNotificationNumber(packageName);
		number--;
		// A count of 1 drops to 0 and the row is deleted, while a count of 4 is decremented in SQL
		// to 3 with its date unchanged. With no row the count read is 0 and number becomes -1, so
		// the update matches nothing and the table stays the same.
		if (number == 0)
			sql = "delete from " + DBHelper.tableNotification + " where "
					+ DBHelper.columnNotificationPackageName + " = ?";
		else
			sql = "update notification set notification_number = "
					+ DBHelper.columnNotificationNumber
					+ " - 1  where "
					+ DBHelper.columnNotificationPackageName + " = ?";

		Log.d("Panda", "deleteNotification " + packageName + " " + number);
		database.execSQL(sql, new Object[] { packageName });
	}

	public void clearNotification(String packageName) {
		String sql = "";
		// An empty package name clears the whole table; otherwise only that package's rows are
		// removed.
		if (packageName.isEmpty()) {
			sql = "delete from " + DBHelper.tableNotification;
			database.execSQL(sql);
		} else {
			sql = "delete from " + DBHelper.tableNotification + " where "
					+ DBHelper.columnNotificationPackageName + " = ?";
			database.execSQL(sql, new Object[] { packageName });
		}
	}

	/**
	 * Keeps only the given package's rows and deletes all the others.
	 */
	public void clearNotificationExcept(String packageName) {
		String sql = "";
		sql = "delete from " + DBHelper.tableNotification + " where "
				+ DBHelper.columnNotificationPackageName + " <> ?";
		database.execSQL(sql, new Object[] { packageName });
	}

	/**
	 * Adds one removal time for the package in its own transaction; earlier rows for the package
	 * remain.
	 */
	public void saveRemovedAppInfo(RemovedAppInfo appInfo) {

		try {
			String sql = "insert into removedApp (package_name, app_date) VALUES (?, ?);";
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement(sql);

			stmt.bindString(1, appInfo.getAppPackage());
			stmt.bindLong(2, appInfo.getAppRemovedTime());
			stmt.execute();
			stmt.clearBindings();
			stmt.close();

			database.setTransactionSuccessful();
		} finally {
			endDatabaseTransaction(database);
		}
	}

	/**
	 * Returns all removal rows as stored, with no filtering by age.
	 */
	public List<RemovedAppInfo> getRemovedAppInfoList() {
		List<RemovedAppInfo> appList = new ArrayList<RemovedAppInfo>();
		Cursor cursor = database.query(DBHelper.tableRemovedAPP, new String[] {
				DBHelper.columnPackageName, DBHelper.columnRemovedTime }, null,
				null, null, null, null);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			RemovedAppInfo appInfo = new RemovedAppInfo(cursor.getString(0),
					cursor.getLong(1));
			appList.add(appInfo);

		}
		cursor.close();
		return appList;
	}

	// Looks only at removals within the last 30 seconds.
	public long getRemovedAppInfo(String packageName) {
		long removedTime = 0;

		// The current time is fixed into the clause when the query is built. The result is 0 when
		// no removal of the package falls in the window, otherwise the stored time read through
		// getLong.
		Cursor cursor = database.query(DBHelper.tableRemovedAPP,
				new String[] { DBHelper.columnRemovedTime },
				DBHelper.columnPackageName
						+ " = ? and ("
						+ System.currentTimeMillis()
						+ " - app_date) < 30000",
				new String[] { String.valueOf(packageName) }, null, null, null);
		// If several recent removals match, the last row visited sets the result.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			removedTime = cursor.getLong(0);
		}
		cursor.close();
		return removedTime;
	}

	public List<AppInfo> getMusicAppList(Context context) {
		String[] musicKeyWords = context.getResources().getStringArray(
				R.array.music_player_keywords);
		List<AppInfo> appList = new ArrayList<AppInfo>();
		String whereSql = "";

		// Each keyword from the resource array adds one LIKE clause, written into the SQL text.
		// With keywords a and b, the loop builds "app_name like '%a%' or app_name like '%b%' or ".
		for (int i = 0; i < musicKeyWords.length; i++) {
			whereSql = whereSql + DBHelper.columnAppName + " like '%"
					+ musicKeyWords[i] + "%' or ";
		}

		// Cutting 3 characters drops the trailing "or " and leaves a space. An empty keyword array
		// leaves whereSql empty, and substring(0, -3) then throws.
		whereSql = whereSql.substring(0, whereSql.length() - 3);

		Cursor cursor = database.query(DBHelper.tableAPP, new String[] {
				DBHelper.columnAppName, DBHelper.columnPackageName }, whereSql,
				null, null, null, DBHelper.columnAppName);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// Only the name and package are read; version and date are set to defaults, and
			// compareString stays null as the no-argument constructor leaves it.
			AppInfo appInfo = new AppInfo();
			String appName = cursor.getString(0);

			appInfo.setAppName(appName);
			appInfo.setAppPackage(cursor.getString(1));
			appInfo.setAppVersion("");
			appInfo.setAppDate(0L);
			appList.add(appInfo);

		}
		cursor.close();
		return appList;
	}

	/**
	 * Matches names against Utility.defaultFileManagerNames the same way and returns the package
	 * of the first match by name, or an empty string when nothing matches.
	 */
	public String getFileManagerApp(Context context) {

		List<AppInfo> appList = new ArrayList<AppInfo>();
		String whereSql = "";

		for (int i = 0; i < Utility.defaultFileManagerNames.length; i++) {
			whereSql = whereSql + DBHelper.columnAppName + " like '%"
					+ Utility.defaultFileManagerNames[i] + "%' or ";
		}

		whereSql = whereSql.substring(0, whereSql.length() - 3);

		Cursor cursor = database.query(DBHelper.tableAPP, new String[] {
				DBHelper.columnAppName, DBHelper.columnPackageName }, whereSql,
				null, null, null, DBHelper.columnAppName);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			String appName = cursor.getString(0);

			appInfo.setAppName(appName);
			appInfo.setAppPackage(cursor.getString(1));
			appInfo.setAppVersion("");
			appInfo.setAppDate(0L);
			appList.add(appInfo);

		}
		cursor.close();
		return appList.size() > 0 ? appList.get(0).getAppPackage() : "";
	}

	/**
	 * Same lookup against Utility.defaultGalleryNames, with an empty string when nothing matches.
	 */
	public String getGalleryApp(Context context) {

		List<AppInfo> appList = new ArrayList<AppInfo>();
		String whereSql = "";

		for (int i = 0; i < Utility.defaultGalleryNames.length; i++) {
			whereSql = whereSql + DBHelper.columnAppName + " like '%"
					+ Utility.defaultGalleryNames[i] + "%' or ";
		}

		whereSql = whereSql.substring(0, whereSql.length() - 3);

		Cursor cursor = database.query(DBHelper.tableAPP, new String[] {
				DBHelper.columnAppName, DBHelper.columnPackageName }, whereSql,
				null, null, null, DBHelper.columnAppName);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			String appName = cursor.getString(0);

			appInfo.setAppName(appName);
			appInfo.setAppPackage(cursor.getString(1));
			appInfo.setAppVersion("");
			appInfo.setAppDate(0L);
			appList.add(appInfo);

		}
		cursor.close();
		return appList.size() > 0 ? appList.get(0).getAppPackage() : "";
	}

	/**
	 * Same lookup against Utility.defaultCameraNames, with an empty string when nothing matches.
	 */
	public String getCameraApp(Context context) {

		List<AppInfo> appList = new ArrayList<AppInfo>();
		String whereSql = "";

		for (int i = 0; i < Utility.defaultCameraNames.length; i++) {
			whereSql = whereSql + DBHelper.columnAppName + " like '%"
					+ Utility.defaultCameraNames[i] + "%' or ";
		}

		whereSql = whereSql.substring(0, whereSql.length() - 3);

		Cursor cursor = database.query(DBHelper.tableAPP, new String[] {
				DBHelper.columnAppName, DBHelper.columnPackageName }, whereSql,
				null, null, null, DBHelper.columnAppName);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			String appName = cursor.getString(0);

			appInfo.setAppName(appName);
			appInfo.setAppPackage(cursor.getString(1));
			appInfo.setAppVersion("");
			appInfo.setAppDate(0L);
			appList.add(appInfo);

		}
		cursor.close();
		return appList.size() > 0 ? appList.get(0).getAppPackage() : "";
	}
}
