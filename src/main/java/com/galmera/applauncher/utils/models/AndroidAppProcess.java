package com.galmera.applauncher.utils.models;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A process found in /proc. name is its process name, e.g. "com.foo" or "com.foo:remote".
 */
public class AndroidAppProcess {

	public String name;
	int pid;

	/**
	 * Reads the name from /proc/[pid]/cmdline, up to the first NUL. Throws IOException when the
	 * file cannot be read or the name is empty.
	 */
	public AndroidAppProcess(int pid) throws IOException {
		this.pid = pid;
		String cmdline = read("/proc/" + pid + "/cmdline");
		int end = cmdline.indexOf('\0');
		if (end >= 0)
			cmdline = cmdline.substring(0, end);
		if (cmdline.isEmpty())
			throw new IOException("no cmdline for pid " + pid);
		this.name = cmdline;
	}

	/**
	 * Reads /proc/[pid]/stat now. Throws IOException when the process has ended.
	 */
	public Stat stat() throws IOException {
		return new Stat(read("/proc/" + pid + "/stat"));
	}

	static String read(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line = reader.readLine();
			return line == null ? "" : line;
		} finally {
			reader.close();
		}
	}
}
