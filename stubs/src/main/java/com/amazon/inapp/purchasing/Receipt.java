/* Stand-in (Amazon in-app purchasing, see PurchasingManager): the receipt of a paid purchase. */
package com.amazon.inapp.purchasing;

public final class Receipt {
	private final String sku;
	private final String token;

	Receipt(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return token;
	}

	public String getItemType() {
		return "ENTITLED";
	}
}
