/* Stand-in (Amazon in-app purchasing, see PurchasingManager): one page of purchase updates. */
package com.amazon.inapp.purchasing;

import java.util.HashSet;
import java.util.Set;

public final class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String userId;
	private final Set receipts;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String userId, Set receipts, Offset offset, boolean more) {
		this.userId = userId;
		this.receipts = receipts;
		this.offset = offset;
		this.more = more;
	}

	/**
	 * Always SUCCESSFUL; Amazon's client can answer FAILED.
	 */
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return PurchaseUpdatesRequestStatus.SUCCESSFUL;
	}

	public String getUserId() {
		return userId;
	}

	public Set getReceipts() {
		return receipts;
	}

	/**
	 * Always empty; Amazon's lists revoked SKUs.
	 */
	public Set getRevokedSkus() {
		return new HashSet();
	}

	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return more;
	}
}
