package com.jalrorel.sdk.android;

/** The SDK's font: its line height, string widths and drawing (SystemFont is one). */
public abstract class Font {

	public abstract int getLineHeight();

	public abstract int stringWidth(String text);

	/** MIDP anchors; 0 stands for TOP | LEFT. */
	public abstract void drawString(Graphics g, String text, int x, int y, int anchor);
}
