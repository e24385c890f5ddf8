package com.jalrorel.sdk.android;

/** Told when the full game was bought; nothing in this build waits for that news. */
public final class FullGameNotice {

	private FullGameNotice() {
	}

	public static void send() {
	}
}
