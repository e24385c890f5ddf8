package com.beltetor.sdk.utilities;

import android.util.Log;

/**
 * Writes to the Android log under the owner's class name.
 */
public class Logger {
	private final String tag;

	public Logger(Object owner) {
		this.tag = "GetJar SDK " + owner.getClass().getSimpleName();
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}

	public void Log(Throwable t) {
		Log.e(tag, String.valueOf(t.getMessage()), t);
	}
}
