package com.galmera.applauncher.utils;

import android.content.Context;

/**
 * The normal launcher bar (launcherBar 0): the same collapsed row as the expandable bar, with the
 * 7 recent slots and the panda button, but no expanded tool menu.
 */
public class NotificationLauncherBar extends NotificationLauncherBarExpandable {

	public NotificationLauncherBar(Context context, int screenWidth) {
		super(context, screenWidth);
		expandable = false;
	}
}
