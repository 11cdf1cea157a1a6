/*
 * Holds up to three apps for one display row, each slot pairing a name, a package name and an
 * icon, together with an index letter for the row. Names, package names and the letter start as
 * empty strings, so an unfilled slot reads as empty rather than null. The icons start null, so a
 * caller must check them before drawing.
 */
package com.galmera.applauncher.utils;

import android.graphics.drawable.Drawable;

public class AppRowInfo {
	/**
	 * Each slot is filled by its own setters, and nothing ties a slot's name to its package or
	 * icon. A caller filling a slot must therefore set all three, or the slot keeps the empty
	 * defaults.
	 */
	String appName1 = "", appName2 = "", appName3 = "";
	String indexLetter = "";
	String packageName1 = "", packageName2 = "", packageName3 = "";
	Drawable appIcon1, appIcon2, appIcon3;

	public void setAppName1(String appName1) {
		this.appName1 = appName1;
	}

	public void setAppName2(String appName2) {
		this.appName2 = appName2;
	}

	public void setAppName3(String appName3) {
		this.appName3 = appName3;
	}

	public void setIndexLetter(String indexLetter) {
		this.indexLetter = indexLetter;
	}

	public void setPackageName1(String packageName1) {
		this.packageName1 = packageName1;
	}

	public void setPackageName2(String packageName2) {
		this.packageName2 = packageName2;
	}

	public void setPackageName3(String packageName3) {
		this.packageName3 = packageName3;
	}

	public String getAppName1() {
		return appName1;
	}

	public String getAppName2() {
		return appName2;
	}

	public String getAppName3() {
		return appName3;
	}

	public String getIndexLetter() {
		return indexLetter;
	}

	public String getPackageName1() {
		return packageName1;
	}

	public String getPackageName2() {
		return packageName2;
	}

	public String getPackageName3() {
		return packageName3;
	}

	public void setAppIcon1(Drawable appIcon1) {
		this.appIcon1 = appIcon1;
	}

	public void setAppIcon2(Drawable appIcon2) {
		this.appIcon2 = appIcon2;
	}

	public void setAppIcon3(Drawable appIcon3) {
		this.appIcon3 = appIcon3;
	}

	public Drawable getAppIcon1() {
		return appIcon1;
	}

	public Drawable getAppIcon2() {
		return appIcon2;
	}

	public Drawable getAppIcon3() {
		return appIcon3;
	}
}
