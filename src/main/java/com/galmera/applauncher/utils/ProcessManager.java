package com.galmera.applauncher.utils;

import com.galmera.applauncher.utils.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc.
 */
public class ProcessManager {

	/**
	 * One entry for each numeric /proc directory whose cmdline can be read and is not empty.
	 * Processes without a command line (kernel threads) and those that end while being read are
	 * left out.
	 */
	public static List<AndroidAppProcess> getRunningAppProcesses() {
		List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
		File[] files = new File("/proc").listFiles();
		for (File file : files) {
			if (!file.getName().matches("\\d+"))
				continue;
			try {
				processes.add(new AndroidAppProcess(Integer.parseInt(file.getName())));
			} catch (IOException e) {
				// the process has ended or has no command line
			}
		}
		return processes;
	}
}
