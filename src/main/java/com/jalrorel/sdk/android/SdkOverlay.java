package com.jalrorel.sdk.android;

/** Lets an SDK overlay over the canvas take the pointer before the game does. */
public final class SdkOverlay {

	private SdkOverlay() {
	}

	/** True when the pointer event (0 press, 1 release, 2 drag) belongs to a shown SDK dialog. */
	public static boolean takesPointer(int event, int x, int y) {
		return AppCtrl.progressDialog != null && AppCtrl.progressDialog.isShowing();
	}
}
