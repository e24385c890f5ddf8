package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

/**
 * Waits for the store's user id, loads the saved purchase state and asks for the purchase
 * updates from that user's saved offset; the store is ready once a user id came.
 */
final class PurchaseRestoreThread extends Thread {
	private final StoreObserver store;

	PurchaseRestoreThread(StoreObserver observer) {
		store = observer;
	}

	@Override
	public void run() {
		while (store.userIdPending) {
			DataUtil.sleep(20L);
		}
		store.loadState();
		UserPurchaseState saved = (UserPurchaseState) store.states.get(store.userId);
		store.ready = store.userId.length() > 0;
		if (store.ready) {
			PurchasingManager.initiatePurchaseUpdatesRequest(saved != null ? saved.offset : Offset.BEGINNING);
		}
		store.syncing = false;
	}
}
