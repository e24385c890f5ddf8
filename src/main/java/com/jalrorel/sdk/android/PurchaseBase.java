package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.PurchaseResponse;

/**
 * A store back-end that the app plugs in. Item codes (0 the full game, 1-3 the vitamin packs)
 * are sold under the SKU "package name.code"; the last outcome of each code is kept by Messenger.
 */
abstract class PurchaseBase {
	static PurchaseBase store;
	String statusText;

	public abstract void init();

	public abstract boolean checkPurchase(int code, ErrorMessages msgs);

	public abstract String getStoreName();

	public abstract void release();

	/** Plugs in the Amazon store once; it waits for the store's first sync, so never on the UI thread. */
	static synchronized void open() {
		if (store == null) {
			AmazonStore.init();
			store = new AmazonPurchases();
			store.init();
		}
	}

	/** Buys an item code through the store on a thread of its own (the store waits for its dialogs). */
	static void buy(final int code) {
		new Thread() {
			public void run() {
				open();
				AmazonStore.purchase(getItemId(code));
			}
		}.start();
	}

	static boolean isEnabled(String key) {
		return ServerConfig.getFlag(key, false);
	}

	static String getItemId(int code) {
		return AppCtrl.context.getPackageName() + "." + code;
	}

	static int getItemCode(String itemId) {
		return DataUtil.parseInt(itemId.substring(itemId.lastIndexOf('.') + 1), -1);
	}

	static boolean isOwned(int code) {
		int[] r = Messenger.lastResult(code);
		return r != null && r[0] == 0;
	}

	/** The store's answer to the last purchase of the code (status 0 means it succeeded). */
	static PurchaseResponse.PurchaseRequestStatus requestStatus(int code) {
		int[] r = Messenger.lastResult(code);
		if (r != null && r[0] == 0) {
			return PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		}
		switch (r == null ? 1 : r[1]) {
			case 0:
				return PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
			case 2:
				return PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
			default:
				return PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
	}
}
