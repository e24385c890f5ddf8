/*
 * Returns true for every key event, so the dialog reports each key as handled.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyConsumer
	implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		return true;
	}
}
