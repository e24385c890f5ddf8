package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Builds the intent that opens an offer page. */
public final class hf {

	private hf() {
	}

	public static Intent a(Context context, String target) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(target));
	}
}
