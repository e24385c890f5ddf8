/*
 * Stand-in for the Plasma billing engine, which can't be had here. It
 * accepts a purchase request and answers it, through the owner's callback,
 * as not paid: no item is ever bought through it.
 */
package com.alvevio.plasma;

import android.app.Activity;

final class d {
	static final int RESULT_NOT_PAID = 1;

	private final Plasma owner;
	private final String applicationID;
	private final Activity activity;
	private int mode;

	d(Plasma owner, String applicationID, Activity activity) {
		this.owner = owner;
		this.applicationID = applicationID;
		this.activity = activity;
	}

	final void a(int mode) {
		this.mode = mode;
	}

	final boolean a(final int requestID, String itemGroupID) {
		if (itemGroupID == null || this.activity == null)
			return false;
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				owner.a(RESULT_NOT_PAID, requestID, null);
			}
		});
		return true;
	}
}
