/* Stand-in (Amazon in-app purchasing, see PurchasingManager): an item data answer. */
package com.amazon.inapp.purchasing;

import java.util.Map;

public final class ItemDataResponse {
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final String requestId;
	private final ItemDataRequestStatus status;
	private final Map items;

	ItemDataResponse(String requestId, ItemDataRequestStatus status, Map items) {
		this.requestId = requestId;
		this.status = status;
		this.items = items;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Map getItemData() {
		return items;
	}
}
