package com.galmera.applauncher.utils.models;

/**
 * The contents of /proc/[pid]/stat. Its fields are separated by spaces; field 1 is the pid.
 */
public class Stat {

	String[] fields;

	Stat(String content) {
		this.fields = content.split(" ");
	}

	public int getPid() {
		return Integer.parseInt(fields[0]);
	}
}
