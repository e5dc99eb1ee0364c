/*
 * Reports memory in megabytes: free device RAM from ActivityManager, total RAM from the first line
 * of /proc/meminfo, and this process's private dirty pages. Each method returns 0 instead of
 * throwing when its source is unavailable or cannot be parsed.
 */
package com.valsaro.common.util.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.valsaro.common.util.log.DebugLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 内存信息
 */
public final class MemoryInfo {

	private static final String TAG = "f";

	/**
	 * Bytes per megabyte (0x100000 = 1,048,576), used as a divisor.
	 */
	private static int pageSize = 0x100000;

	private MemoryInfo() {
	}

	/**
	 * 获取可用RAM的空间
	 * 
	 * @param context
	 * @return Returns the available RAM in MB
	 */
	public static int getLeftRam(final Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Example: an availMem of 3,221,225,472 bytes divides to 3072; any remainder is
			// truncated.
			int memInfo = (int) (memoryInfo.availMem / pageSize);
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "getLeftRam = " + memInfo);
			}
			return memInfo;
		} catch (Exception e) {
			// Any failure, such as a null context, gives 0.
			return 0;
		}
	}

	/**
	 * 总的内存大小
	 * 
	 * @return 内存大小mb
	 */
	public static long getTotalRam() {
		String line = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			// Only the first line is read; on Linux this is the MemTotal line.
			String str = br.readLine();
			if (str != null) {
				line = str;
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		if (line != null) {
			try {
				String LINE = line;
				// Takes the text between the first ':' and the first 'k', e.g. "MemTotal: 3881200
				// kB" gives 3881200, and dividing by 1024 gives 3790 MB.
				long totalSize = Integer.parseInt(LINE.substring(
						LINE.indexOf(':') + 1, LINE.indexOf('k')).trim());
				totalSize = totalSize / 1024;
				DebugLog.debug("CPU", "getTotalRam = " + totalSize);
				return totalSize;
			} catch (Exception e) {
				return 0;
			}

		}
		return 0;
	}

	/**
	 * 当前进程内存信息
	 */
	public static int getProcessRam(final Context context) {
		int processMemory = 0;
		ActivityManager activityManager = null;
		Debug.MemoryInfo[] memoryInfo = null;
		try {
			activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				int processId = android.os.Process.myPid();
				memoryInfo = activityManager
						.getProcessMemoryInfo(new int[] { processId });
				if (memoryInfo[0] != null) {
					// These fields are in kB: 40960 + 20480 + 10240 = 71680 kB, which gives 70 MB.
					processMemory = (memoryInfo[0].dalvikPrivateDirty
							+ memoryInfo[0].nativePrivateDirty + memoryInfo[0].otherPrivateDirty) / 1024;
					if (DebugLog.isEnabled()) {
						DebugLog.debug("CPU", "getProcessRam = "
								+ processMemory);
					}
				}
			}
		} catch (Exception e) {
		}
		return processMemory;
	}

}
