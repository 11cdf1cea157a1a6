/*
 * Holds one process's package, process name, pid and memory, plus display state set later: label,
 * icon, and the checked and ignored flags. When processes of one package are folded into one
 * entry, addProcessName and addMemorySize add to the first entry. processNames and memorySize then
 * cover the whole package, while processName and pid stay those of the first process.
 */
package com.galmera.applauncher.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One running process, or one package after getTaskInfoList merged its processes. memorySize is
 * in KB.
 */
public class TaskInfo {

	String packageName;
	String processName;
	int pid;
	long memorySize;
	/**
	 * The constructor adds its own process name here, so the list always holds at least one name.
	 */
	List<String> processNames = new ArrayList<String>();
	String appName;
	Drawable appIcon;
	boolean checked;
	boolean ignored;

	public TaskInfo(String packageName, String processName, int pid, long memorySize) {
		this.packageName = packageName;
		this.processName = processName;
		this.pid = pid;
		this.memorySize = memorySize;
		this.processNames.add(processName);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProcessName() {
		return processName;
	}

	public void addProcessName(String processName) {
		this.processNames.add(processName);
	}

	public List<String> getProcessNames() {
		return processNames;
	}

	public long getMemorySize() {
		return memorySize;
	}

	public void addMemorySize(long memorySize) {
		// Adds in KB; for example, 1200 plus 800 from a second process of the same package gives
		// 2000.
		this.memorySize += memorySize;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}
}
