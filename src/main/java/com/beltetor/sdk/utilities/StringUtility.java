package com.beltetor.sdk.utilities;

/**
 * String helpers shared by the SDK.
 */
public class StringUtility {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
