package com.jalrorel.sdk.android;

import android.content.DialogInterface;

/** The item dialog's cancel button: the product is reported as not bought (status 1, failed). */
final class RetryClickListener implements DialogInterface.OnClickListener {
	private final ItemDataTask task;
	private final String product;

	RetryClickListener(ItemDataTask task, String product) {
		this.task = task;
		this.product = product;
	}

	public void onClick(DialogInterface dialog, int which) {
		task.store.tracker.record(product, 0, 1);
		task.store.tracker.flush();
	}
}
