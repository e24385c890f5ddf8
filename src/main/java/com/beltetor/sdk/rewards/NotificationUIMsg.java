package com.beltetor.sdk.rewards;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity that finishes immediately without showing a window.
 */
public class NotificationUIMsg extends Activity {

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Finishing inside onCreate is required for an activity using Theme_NoDisplay; any failure
		// here is only logged, never rethrown.
		super.onCreate(savedInstanceState);
		try {
			// Set the theme to NoDisplay so the activity won't have a window.
			setTheme(android.R.style.Theme_NoDisplay);
			finish();
		} catch (Throwable t) {
			Log.e("Rewards SDK", "Error in NotificationUIMsg.onCreate()", t);
		}
	}
}
