package com.jalrorel.sdk.android;

/** Settings shared by the SDK's screens. */
public final class SharedConfig {

	public static Marker marker;

	private SharedConfig() {
	}
}
