package com.jalrorel.sdk.android;

/**
 * A widget a ScrollPanel holds: its place and name (props), its size, what it does with the
 * pointer events it is handed (UiEvent) and how it paints. A widget is the element it presses
 * unless its handleEvent sets another as the event's target.
 */
public abstract class Widget implements UiElement {

	public final Props props = new Props();

	public abstract void handleEvent(UiEvent event);

	public abstract void paint(Graphics g, int mode);

	public abstract int getWidth();

	public abstract int getHeight();

	/** Scrolls the widget's own content by dy; false when it has none to scroll. */
	public boolean scroll(int dy) {
		return false;
	}

	/** Lays out or reloads the content again. */
	public void refresh() {
	}

	public static final class Props {
		public String name;
		public boolean visible = true;
		public int x;
		public int y;
	}
}
