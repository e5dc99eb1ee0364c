/*
 * Gates every logcat call behind one static switch that starts off and is turned on by enable();
 * each level method logs through android.util.Log only while the switch is on.
 */
package com.valsaro.common.util.log;

import android.os.Environment;
import android.util.Log;

/**
 * Log工具类。
 */
public final class DebugLog {

	/**
	 * No method here turns logging back off once enable() has run.
	 */
	private static boolean enabled = false;

	private static final String logFilePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/SampleIME.log";

	public static void enable() {
		enabled = true;
	}

	public static void verbose(String tag, String message) {
		if (enabled) {
			Log.v(tag, message);
		}
	}

	public static void verbose(String tag, String message, Throwable t) {
		if (enabled) {
			Log.v(tag, message, t);
		}
	}

	public static void debug(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void debug(String tag, String message, Throwable t) {
		if (enabled) {
			Log.d(tag, message, t);
		}
	}

	/**
	 * Lets callers skip building message strings when logging is off, as Md5Util and MemoryInfo
	 * do.
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	public static void info(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	public static void warn(String tag, String message, Throwable t) {
		if (enabled) {
			Log.w(tag, message, t);
		}
	}

	public static void warn(String tag, String message) {
		if (enabled) {
			Log.w(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable t) {
		if (enabled) {
			Log.e(tag, message, t);
		}
	}

	public static void error(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
		}
	}

}
