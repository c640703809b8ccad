// Stands in for com.orhanobut.logger.Logger: hands each message on to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {

	private static final String TAG = "PRETTY_LOGGER";

	private Logger() {
	}

	public static void e(String message, Object... args) {
		Log.e(TAG, format(message, args));
	}

	public static void json(String json) {
		Log.d(TAG, String.valueOf(json));
	}

	/**
	 * Joins args with spaces; the real Logger applies String.format instead.
	 */
	private static String format(String message, Object... args) {
		if (args == null || args.length == 0) {
			return String.valueOf(message);
		}
		StringBuilder sb = new StringBuilder(String.valueOf(message));
		for (Object arg : args) {
			sb.append(' ').append(arg);
		}
		return sb.toString();
	}
}
