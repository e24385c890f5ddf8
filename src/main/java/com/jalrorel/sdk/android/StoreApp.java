package com.jalrorel.sdk.android;

/** An app that sells items through the store: product 0 is the full game, 1-3 are packs. */
public abstract class StoreApp {

	/**
	 * Starts the purchase of a product; the store's answer comes back through
	 * SavedState.onPurchaseStateChanged.
	 */
	public final void buy(int product) {
		PurchaseBase.buy(product);
	}
}
