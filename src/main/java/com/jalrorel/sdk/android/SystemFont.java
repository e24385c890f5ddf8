/*
 * Measures and draws text with one anti-aliased Paint whose size is fixed when the font is made;
 * the only font made here is the lazily built default, sized for the display density.
 */
package com.jalrorel.sdk.android;

import android.graphics.Paint;

/** A system font (MIDP Font): the default one, substring widths and the line height. */
public final class SystemFont extends Font {

	private static SystemFont defaultFont;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private SystemFont(float size) {
		paint.setTextSize(size);
	}

	/** The default font, 16 dp high. */
	public static synchronized SystemFont getDefault() {
		if (defaultFont == null) {
			float density = AppCtrl.context != null ? AppCtrl.context.getResources().getDisplayMetrics().density : 1f;
			// With density 2 this gives 32 px; without a context the density falls back to 1, so
			// 16 px.
			defaultFont = new SystemFont(16 * density);
		}
		return defaultFont;
	}

	public int substringWidth(String text, int offset, int length) {
		// The end index is offset plus length, and the width is rounded up, so 10.2 px gives 11.
		return (int) Math.ceil(paint.measureText(text, offset, offset + length));
	}

	@Override
	public int getLineHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	@Override
	public int stringWidth(String text) {
		return substringWidth(text, 0, text.length());
	}

	@Override
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		// Swaps in this font's size and restores the Graphics' own afterwards, so later draws keep
		// theirs; anchor 0 draws from the top left.
		final float size = g.currentPaint.getTextSize();
		g.currentPaint.setTextSize(paint.getTextSize());
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		g.currentPaint.setTextSize(size);
	}
}
