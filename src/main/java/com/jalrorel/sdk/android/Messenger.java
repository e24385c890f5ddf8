package com.jalrorel.sdk.android;

import java.util.Hashtable;

/** Reports purchase outcomes to the app (dr.c(item code, status)) and keeps the last one of each code. */
final class Messenger {
	private static final Hashtable results = new Hashtable();

	private Messenger() {
	}

	static void send(int status, int itemCode, int unused, int kind, int extra) {
		results.put(Integer.valueOf(itemCode), new int[] { status, extra });
		if (dr.current != null) {
			dr.current.c(itemCode, status);
		}
	}

	static int[] lastResult(int itemCode) {
		return (int[]) results.get(Integer.valueOf(itemCode));
	}
}
