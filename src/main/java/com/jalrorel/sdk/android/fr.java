package com.jalrorel.sdk.android;

/** Told when the full game was bought; nothing in this build waits for that news. */
public final class fr {

	private fr() {
	}

	public static void d() {
	}
}
