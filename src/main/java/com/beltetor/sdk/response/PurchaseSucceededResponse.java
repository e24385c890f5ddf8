/*
 * A completed purchase, carrying the product id, amount, product name and transaction id.
 */
package com.beltetor.sdk.response;

public class PurchaseSucceededResponse extends PurchaseResponse {
	public PurchaseSucceededResponse(String productId, long amount, String productName, String transactionId) {
		super(productId, amount, productName, transactionId);
	}
}
