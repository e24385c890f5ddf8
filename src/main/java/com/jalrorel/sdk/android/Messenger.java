package com.jalrorel.sdk.android;

import java.util.Hashtable;

/**
 * Reports purchase outcomes to the app (SavedState.onPurchaseStateChanged) and keeps the last one
 * of each code.
 */
final class Messenger {
	private static final Hashtable results = new Hashtable();

	private Messenger() {
	}

	static void send(int status, int itemCode, int unused, int kind, int extra) {
		results.put(Integer.valueOf(itemCode), new int[] { status, extra });
		if (SavedState.current != null) {
			SavedState.current.onPurchaseStateChanged(itemCode, status);
		}
	}

	static int[] lastResult(int itemCode) {
		return (int[]) results.get(Integer.valueOf(itemCode));
	}
}
