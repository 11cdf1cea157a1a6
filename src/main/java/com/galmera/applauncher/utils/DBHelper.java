/*
 * Opens the local SQLite database appdb through SQLiteOpenHelper and creates its three tables:
 * installed apps, per-package notification counts and removed-app times. AppInfoDataSource builds
 * its queries from the public table and column names declared here.
 */
package com.galmera.applauncher.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String databaseName = "appdb";

	public static final String tableAPP = "app";
	public static final String columnAppName = "app_name";
	public static final String columnPackageName = "package_name";
	public static final String columnAppVersion = "app_version";
	public static final String columnAppDate = "app_date";

	public static final String tableNotification = "notification";
	public static final String columnNotificationPackageName = "notification_package";
	public static final String columnNotificationNumber = "notification_number";
	public static final String columnNotificationDate = "notification_date";

	public static final String tableRemovedAPP = "removedApp";
	/**
	 * The removed-app time column reuses the name app_date, so a raw clause naming app_date in a
	 * removedApp query refers to this column.
	 */
	public static final String columnRemovedTime = "app_date";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number rises above the stored version, and
	 * onUpgrade below does nothing, so the tables would stay as first created.
	 */
	private static final int databaseVersion = 1;

	/**
	 * SQLite gives a column declared LONG numeric affinity, so the millisecond times are stored as
	 * integers.
	 */
	private static final String databaseCreate = "CREATE TABLE IF NOT EXISTS "
			+ tableAPP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ columnAppName + " TEXT, " + columnPackageName + " TEXT, "
			+ columnAppVersion + " TEXT, " + columnAppDate + " LONG );";

	private static final String notificationDatabaseCreate = "CREATE TABLE IF NOT EXISTS "
			+ tableNotification
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ columnNotificationPackageName
			+ " TEXT, "
			+ columnNotificationNumber
			+ " INTEGER ," + columnNotificationDate + " LONG);";

	private static final String databaseRemovedAPPCreate = "CREATE TABLE IF NOT EXISTS "
			+ tableRemovedAPP
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ columnPackageName + " TEXT, " + columnRemovedTime + " LONG );";

	public DBHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	/**
	 * Runs only when the database file is first created; IF NOT EXISTS keeps each statement
	 * harmless if its table already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(databaseCreate);
		db.execSQL(notificationDatabaseCreate);
		db.execSQL(databaseRemovedAPPCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
