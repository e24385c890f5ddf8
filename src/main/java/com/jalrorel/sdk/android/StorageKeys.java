package com.jalrorel.sdk.android;

/** Keys of the values kept in a Storage. */
public final class StorageKeys {

	public static final String dataKey = "data";

	private StorageKeys() {
	}
}
