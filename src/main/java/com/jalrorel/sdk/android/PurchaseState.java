/*
 * Maps each store request id to its SKU and queues results as (sku, qty, status) until flush hands
 * them to the listener in arrival order.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;
import java.util.Vector;

/** Tracks store requests (request id to SKU) and queues results until the listener takes them. */
final class PurchaseState {
	PurchaseListener listener;
	private final Hashtable requests = new Hashtable();
	private final Vector results = new Vector();

	synchronized void record(String requestId, String sku) {
		requests.put(requestId, sku);
	}

	synchronized String productFor(String requestId) {
		// Removes the entry, so each request id yields its SKU once and null afterwards.
		return (String) requests.remove(requestId);
	}

	synchronized void record(String sku, int qty, int status) {
		results.add(new Object[] { sku, Integer.valueOf(qty), Integer.valueOf(status) });
	}

	void flush() {
		Object[] r;
		// take locks for only one removal, so the listener runs outside the lock; with no
		// listener, results stay queued.
		while (listener != null && (r = take()) != null) {
			listener.onPurchaseResult((String) r[0], ((Integer) r[1]).intValue(), ((Integer) r[2]).intValue());
		}
	}

	private synchronized Object[] take() {
		return results.isEmpty() ? null : (Object[]) results.remove(0);
	}

	synchronized void reset() {
		requests.clear();
		results.clear();
	}
}
