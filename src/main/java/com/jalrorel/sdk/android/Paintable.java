package com.jalrorel.sdk.android;

/** Something that paints itself where it was placed. */
public interface Paintable {
	void paint(Graphics g);
}
