/* Stand-in (Amazon in-app purchasing, see PurchasingManager): an item's data, named by its SKU, no icon. */
package com.amazon.inapp.purchasing;

public final class Item {
	private final String sku;

	Item(String sku) {
		this.sku = sku;
	}

	public String getSmallIconUrl() {
		return "";
	}

	public String getTitle() {
		return sku;
	}

	public String getDescription() {
		return sku;
	}

	public String getPrice() {
		return "";
	}
}
