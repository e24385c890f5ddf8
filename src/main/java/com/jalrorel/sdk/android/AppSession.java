/*
 * Makes one ErrorMessages on first call, under a lock, and returns that same object afterwards.
 */
package com.jalrorel.sdk.android;

/** The running session's player data. */
public final class AppSession {

	private static ErrorMessages messages;

	private AppSession() {
	}

	public static synchronized ErrorMessages getMessages() {
		if (messages == null) messages = new ErrorMessages();
		return messages;
	}
}
