package com.jalrorel.sdk.android;

/**
 * A canvas (do_) whose pointer and paint hooks carry readable names: the canvas hands its press,
 * release, drag and frames on to them.
 */
public abstract class DrawEvent extends do_ {

	public abstract void paint(Graphics g);

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	@Override
	public final void a(Graphics g) {
		paint(g);
	}

	@Override
	protected final void b(int x, int y) {
		onPointerPressed(x, y);
	}

	@Override
	protected final void c(int x, int y) {
		onPointerReleased(x, y);
	}

	@Override
	protected final void a(int x, int y) {
		onPointerDragged(x, y);
	}
}
