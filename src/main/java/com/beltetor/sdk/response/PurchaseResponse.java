/*
 * Holds the immutable fields shared by both purchase outcomes. The subclasses only fix which
 * outcome it is.
 */
package com.beltetor.sdk.response;

/**
 * The outcome of a purchase: the product, its amount and the transaction.
 */
public abstract class PurchaseResponse extends Response {
	private final String productId;
	private final long amount;
	private final String productName;
	private final String transactionId;

	protected PurchaseResponse(String productId, long amount, String productName, String transactionId) {
		// Precedence 2, the highest value among the shown responses, so an error, close or retry
		// response does not replace a purchase outcome.
		super(2);
		this.productId = productId;
		this.amount = amount;
		this.productName = productName;
		this.transactionId = transactionId;
	}

	public long getAmount() {
		return amount;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
