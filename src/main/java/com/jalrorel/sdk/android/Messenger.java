package com.jalrorel.sdk.android;

import java.util.Hashtable;

/** Reports purchase outcomes to the app and keeps the last one of each item code. */
final class Messenger {
	private static final Hashtable results = new Hashtable();

	private Messenger() {
	}

	static void send(int status, int itemCode, int unused, int kind, int extra) {
		results.put(Integer.valueOf(itemCode), new int[] { status, extra });
	}

	static int[] lastResult(int itemCode) {
		return (int[]) results.get(Integer.valueOf(itemCode));
	}
}
