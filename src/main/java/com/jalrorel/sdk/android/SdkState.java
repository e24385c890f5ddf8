package com.jalrorel.sdk.android;

/** The SDK's shared state. */
public final class SdkState {

	public static Object storage = new Storage();

	private SdkState() {
	}
}
