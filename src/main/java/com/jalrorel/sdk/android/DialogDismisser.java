package com.jalrorel.sdk.android;

import android.app.Dialog;

/** Dismisses a store dialog on the UI thread. */
final class DialogDismisser implements Runnable {
	private final Dialog dialog;

	DialogDismisser(Dialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.dismiss();
	}
}
