/*
 * Callback that Plasma invokes with a request ID and the purchased item information.
 */
package com.alvevio.plasma;

public abstract interface PlasmaListener {
	public abstract void a(int statusCode,
			PurchasedItemInformation itemInfo);
}
