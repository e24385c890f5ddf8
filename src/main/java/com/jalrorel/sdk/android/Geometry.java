package com.jalrorel.sdk.android;

/** Plain geometry helpers. */
public final class Geometry {

	private Geometry() {
	}

	/** True when the point (px, py) lies in the rectangle at (x, y) of size w x h. */
	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}
}
