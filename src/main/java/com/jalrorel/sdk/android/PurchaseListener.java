package com.jalrorel.sdk.android;

/** Receives the outcome of store purchases: qty 0 and the AmazonStore status code. */
public interface PurchaseListener {
	void onPurchaseResult(String itemId, int qty, int status);
}
