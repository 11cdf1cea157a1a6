/*
 * Carries one installed app's name, package, icon, version, date, size and checked flag, plus
 * compareString, a separate text key. The two-argument constructor fills compareString from
 * ConvertPinYin.getSpells of the name, falling back to the name itself when that result is empty.
 * The no-argument constructor leaves compareString and appIcon null.
 */
package com.galmera.applauncher.utils;

import android.graphics.drawable.Drawable;

public class AppInfo {

	Drawable appIcon;
	String appName;
	String appPackage;
	String compareString;
	long appDate, appSize;
	String appVersion;
	boolean checked;

	public AppInfo() {
		super();
		this.appName = "";
		this.appPackage = "";
		this.appDate = 0L;
		this.appSize = 0L;
		this.appVersion = "";
		this.checked = false;
	}

	public AppInfo(String appName, String appPackage) {
		super();
		this.appName = appName;
		this.appPackage = appPackage;
		// isEmpty is called on the getSpells result, so a null result would throw here.
		if (ConvertPinYin.getSpells(this.appName).isEmpty())
			this.compareString = this.appName;
		else
			this.compareString = ConvertPinYin.getSpells(this.appName);
		this.appDate = 0L;
		this.appSize = 0L;
		this.appVersion = "";
		this.checked = false;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * Renaming does not refresh compareString, so setCompareString must also be called to keep
	 * that key in step with the name.
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;

	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setCompareString(String compareString) {
		this.compareString = compareString;
	}

	public String getCompareString() {
		return compareString;
	}

	public long getAppSize() {
		return appSize;
	}

	public long getAppDate() {
		return appDate;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppDate(long appDate) {
		this.appDate = appDate;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
