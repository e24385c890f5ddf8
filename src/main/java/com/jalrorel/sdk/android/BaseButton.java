package com.jalrorel.sdk.android;

/**
 * A button widget: an image per state (normal, pressed, focused, disabled) with a text label,
 * resized to resizeWidth x resizeHeight when those are set. A release inside the button that was
 * pressed on it is a click.
 */
public abstract class BaseButton extends Widget {

	private final ImageResource img, imgPressed, imgFocused, imgDisabled;
	private final TextBlock label;
	private final int width, height;
	protected boolean pressed, focused, enabled = true;

	public BaseButton(int aX, int aY, ImageResource img, ImageResource imgPressed,
			ImageResource imgFocused, TextBlock label, ImageResource imgDisabled, int resizeWidth,
			int resizeHeight) {
		props.x = aX;
		props.y = aY;
		this.img = img;
		this.imgPressed = imgPressed;
		this.imgFocused = imgFocused;
		this.imgDisabled = imgDisabled;
		this.label = label;
		width = resizeWidth > 0 || img == null ? resizeWidth : img.image.getWidth();
		height = resizeHeight > 0 || img == null ? resizeHeight : img.image.getHeight();
	}

	public abstract void onClick(int aX, int aY);

	@Override
	public void handleEvent(UiEvent event) {
		if (!enabled)
			return;
		if (event.type == 1) {
			pressed = true;
		} else if (event.type == 2) {
			final boolean click = pressed && event.x >= 0 && event.y >= 0 && event.x < width
					&& event.y < height;
			pressed = false;
			if (click)
				onClick(event.x, event.y);
		}
	}

	@Override
	public void paint(Graphics g, int mode) {
		ImageResource r = !enabled ? imgDisabled : pressed ? imgPressed : focused ? imgFocused : img;
		if (r == null)
			r = img;
		if (r != null)
			g.drawImage(r.image, props.x, props.y, Graphics.TOP | Graphics.LEFT);
		if (label != null)
			label.paint(g);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
