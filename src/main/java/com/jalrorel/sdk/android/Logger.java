/*
 * Writes info-level messages to the Android log under the tag SDK.
 */
package com.jalrorel.sdk.android;

import android.util.Log;

/** The SDK's log: Logger.out.log(text). */
public final class Logger {

	public static final Logger out = new Logger();

	public final void log(String text) {
		Log.i("SDK", text);
	}
}
