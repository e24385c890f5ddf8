/*
 * Plasma builds a helper from an application ID and activity and passes requests to it. Results
 * that arrive through the overridden callback go on to whichever listener was registered last.
 */
package com.alvevio.plasma;

import android.app.Activity;

public final class Plasma extends e {
	private d a = null;
	private PlasmaListener b = null;

	public Plasma(String applicationID, Activity activity) {
		this.a = new d(this, applicationID, activity);
	}

	public final void a(int requestID) {
		if (this.a != null)
			this.a.a(0);
	}

	@Override
	final void a(int result, int requestID,
			PurchasedItemInformation information) {
		// A result that arrives before any listener is registered is dropped.
		if (this.b != null)
			this.b.a(requestID, information);
	}

	public final void a(PlasmaListener listener) {
		this.b = listener;
	}

	public final boolean a(int requestID, String itemGroupID) {
		// Returns false when no helper exists; otherwise returns the helper's answer for this
		// request and item group.
		return this.a == null ? false : this.a.a(requestID,
				itemGroupID);
	}
}
