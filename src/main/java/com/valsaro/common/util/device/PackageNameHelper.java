/*
 * Provides identifiers for the device and the running process. The device id is a UUID built from
 * the build fingerprint plus the CPU serial read from /proc/cpuinfo, and the process name is found
 * by matching this pid among the running app processes.
 */
package com.valsaro.common.util.device;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;

import com.valsaro.common.util.log.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;
import java.util.UUID;

public final class PackageNameHelper {

	private PackageNameHelper() {
	}

	private static final String cpuDirPath = File.separator + "sys"
			+ File.separator + "devices" + File.separator + "system"
			+ File.separator + "cpu" + File.separator;

	private static final String logTag = "a";

	/**
	 * An id of this device that stays the same across installs: a name-based UUID of the build
	 * fingerprint and the CPU serial. Reads /proc, so call it off the main thread.
	 */
	public static String getDeviceUuid() {
		// nameUUIDFromBytes hashes the bytes into a version 3 UUID; when no serial is found, the
		// text "null" is appended, so the id then rests on the fingerprint alone.
		return UUID.nameUUIDFromBytes((Build.FINGERPRINT + getCpuSerial()).getBytes()).toString();
	}

	/**
	 * Synchronized on the class, so concurrent reads of /proc/cpuinfo run one at a time.
	 */
	public static synchronized String getCpuSerial() {
		String cpuInfo = null;
		BufferedReader reader = null;
		FileReader fileReader = null;
		LineNumberReader lineNumberReader = null;
		try {
			fileReader = new FileReader("/proc/cpuinfo");
			reader = new BufferedReader(fileReader, 8192);
			lineNumberReader = new LineNumberReader(reader);
			// Scans at most 99 lines; the first line containing "Serial" wins, and its text after
			// the first colon is trimmed, e.g. "Serial : X" gives "X". Without a match the result
			// is null.
			for (int i = 1; i < 100; i++) {
				String line = lineNumberReader.readLine();
				if (line == null) {
					break;
				}
				if (line.indexOf("Serial") >= 0) {
					cpuInfo = line.substring(line.indexOf(":") + 1,
							line.length()).trim();
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}
		}
		return cpuInfo;
	}

	/**
	 * Returns current process name
	 * 
	 * @param context
	 * @return The current process name
	 */
	public static String getCurrentProcessName(Context context) {

		// Nothing is caught here, so a null context throws; a pid with no entry returns null.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		List<RunningAppProcessInfo> procInfos = activityManager
				.getRunningAppProcesses();
		if (procInfos != null && !procInfos.isEmpty()) {
			for (RunningAppProcessInfo appProcess : procInfos) {
				if (appProcess.pid == pid) {
					if (DebugLog.isEnabled()) {
						DebugLog.debug(logTag,
								"appProcess.processName = "
										+ appProcess.processName);
					}
					return appProcess.processName;
				}
			}
		}
		return null;
	}

}
