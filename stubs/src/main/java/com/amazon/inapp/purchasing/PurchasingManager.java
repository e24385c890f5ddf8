/*
 * Stand-in for the Amazon in-app purchasing client (a billing service that can't be had here).
 * It answers every request through the registered observer on the main thread: one local user,
 * item data made from the SKU, and every purchase FAILED (not paid). Only a test sets paid;
 * then a purchase succeeds and its receipt joins the purchase updates, two a page from the offset.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	public static boolean paid = false;
	static final String USER = "localUser";
	private static BasePurchasingObserver observer;
	private static final List receipts = new ArrayList();
	private static int requests;

	private PurchasingManager() {
	}

	private static String post(final Object response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (response instanceof GetUserIdResponse) observer.onGetUserIdResponse((GetUserIdResponse) response);
				else if (response instanceof ItemDataResponse) observer.onItemDataResponse((ItemDataResponse) response);
				else if (response instanceof PurchaseResponse) observer.onPurchaseResponse((PurchaseResponse) response);
				else observer.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
			}
		});
		return Integer.toString(requests);
	}

	public static void registerObserver(BasePurchasingObserver o) {
		observer = o;
	}

	public static synchronized String initiateGetUserIdRequest() {
		return post(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER));
	}

	public static synchronized String initiateItemDataRequest(Set skus) {
		Map items = new HashMap();
		for (Iterator i = skus.iterator(); i.hasNext(); ) {
			String sku = (String) i.next();
			items.put(sku, new Item(sku));
		}
		return post(new ItemDataResponse(Integer.toString(++requests), ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items));
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		String id = Integer.toString(++requests);
		if (paid) receipts.add(new Receipt(sku, "token" + id));
		return post(new PurchaseResponse(id, paid ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
				: PurchaseResponse.PurchaseRequestStatus.FAILED, USER));
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		int end = Math.min(offset.index + 2, receipts.size());
		Set page = new HashSet(receipts.subList(Math.min(offset.index, end), end));
		return post(new PurchaseUpdatesResponse(USER, page, new Offset(end), end < receipts.size()));
	}
}
