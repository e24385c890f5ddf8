/*
 * Abstract callback taking result, request id and purchase; only same-package classes can subclass
 * it.
 */
package com.alvevio.plasma;

public abstract class e {
	e() {
	}

	abstract void a(int result, int requestID,
			PurchasedItemInformation information);
}
