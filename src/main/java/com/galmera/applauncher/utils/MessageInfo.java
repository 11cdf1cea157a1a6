package com.galmera.applauncher.utils;

import android.service.notification.StatusBarNotification;

/**
 * A posted notification and whether it has been read. It starts unread.
 */
public class MessageInfo {

	StatusBarNotification statusBarNotification;
	boolean isRead;

	public MessageInfo(StatusBarNotification statusBarNotification) {
		this.statusBarNotification = statusBarNotification;
		this.isRead = false;
	}

	public StatusBarNotification getStatusBarNotification() {
		return statusBarNotification;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
