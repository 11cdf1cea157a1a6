package com.galmera.applauncher.utils;

/**
 * Matches an app's index letter against a section of the index bar.
 */
public class StringMatcher {

	public static boolean match(String value, String keyword) {
		return value.equalsIgnoreCase(keyword);
	}
}
