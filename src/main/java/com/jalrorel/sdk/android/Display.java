package com.jalrorel.sdk.android;

/** Puts a screen (Displayable) in front: each is shown as an Android dialog on the UI thread. */
public final class Display {

	private static final Display display = new Display();
	private static volatile Displayable current;

	private Display() {
	}

	public static Display getDisplay() {
		return display;
	}

	public static Displayable getCurrent() {
		return current;
	}

	/** Hides the screen in front and shows next (none when null). */
	public void setCurrent(final Displayable next) {
		final Displayable prev = current;
		current = next;
		AppCtrl.context.runOnUiThread(new Runnable() {
			public void run() {
				if (prev != null && prev != next) prev.hide();
				if (next != null) next.show();
			}
		});
	}
}
