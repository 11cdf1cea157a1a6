package com.galmera.applauncher.utils;

/**
 * A package with an on/off flag, for the notification-app and assistant-app choices.
 */
public class NotificationApp {

	String packageName;
	boolean selected;

	public NotificationApp(String packageName, boolean selected) {
		this.packageName = packageName;
		this.selected = selected;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
