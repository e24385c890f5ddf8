/*
 * A failed purchase. It carries the same fields as a success and the same precedence 2.
 */
package com.beltetor.sdk.response;

public class PurchaseFailedResponse extends PurchaseResponse {
	public PurchaseFailedResponse(String productId, long amount, String productName, String transactionId) {
		super(productId, amount, productName, transactionId);
	}
}
