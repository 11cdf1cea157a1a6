package com.galmera.applauncher.utils;

/**
 * One row of the notification table: a package and its notification count.
 */
public class NotificationInfo {

	final String notificationPackage;
	final int notificationNumber;

	public NotificationInfo(String notificationPackage, int notificationNumber) {
		this.notificationPackage = notificationPackage;
		this.notificationNumber = notificationNumber;
	}

	public String getNotificationPackage() {
		return notificationPackage;
	}

	public int getNotificationNumber() {
		return notificationNumber;
	}
}
