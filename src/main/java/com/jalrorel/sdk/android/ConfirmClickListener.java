package com.jalrorel.sdk.android;

import android.content.DialogInterface;

/** The item dialog's buy button: starts the purchase of the product. */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final ItemDataTask task;
	private final String product;

	ConfirmClickListener(ItemDataTask task, String product) {
		this.task = task;
		this.product = product;
	}

	public void onClick(DialogInterface dialog, int which) {
		task.store.purchase(product);
	}
}
