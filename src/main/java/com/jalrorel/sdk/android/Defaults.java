package com.jalrorel.sdk.android;

/** The SDK's default settings. */
public final class Defaults {

	public static final Marker marker = new Marker() {
	};

	private Defaults() {
	}
}
