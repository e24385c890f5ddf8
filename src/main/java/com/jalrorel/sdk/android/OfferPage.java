package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that opens an offer page; an instance is the offer wall. The page's answer
 * (request 255; RESULT_OK with the double extra "amount") goes to the listener.
 */
public final class OfferPage {
	public static OfferListener listener;
	private final String wall;

	public OfferPage(String wall) {
		this.wall = wall;
	}

	public void showPage() {
		AppCtrl.context.startActivityForResult(createIntent(AppCtrl.context, wall), 255);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 255 || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onOfferCompleted(new CompletedOffer(data.getDoubleExtra("amount", 0)));
		} else {
			listener.onOfferFailed(new FailedOfferRequest(resultCode));
		}
	}

	public static Intent createIntent(Context context, String target) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(target));
	}
}
