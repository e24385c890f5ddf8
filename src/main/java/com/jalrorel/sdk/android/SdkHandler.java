package com.jalrorel.sdk.android;

import android.content.Intent;
import android.net.Uri;

/** Handler the app may register with the SDK (AlertTask.handler). */
public class SdkHandler {

	/** Opens the address in the browser. */
	public static void openUrl(String url) {
		AppCtrl.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
