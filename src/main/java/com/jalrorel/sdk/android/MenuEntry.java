package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** AlertTask's dialog listener: swallows keys like KeyConsumer and keeps the clicked button in AlertTask.state. */
final class MenuEntry implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener {

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		return true;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		AlertTask.state = which;
	}
}
