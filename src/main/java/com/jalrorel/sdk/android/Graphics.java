/*
 * Draws MIDP-style calls onto an Android Canvas, shifting every coordinate by translateX/Y and
 * placing images and text by anchor bits. The clip lives in the clip Rect and is pushed onto the
 * canvas by applyClip. applyClip keeps a single canvas save level, so each new clip replaces the
 * last one instead of only narrowing it. setCanvas must come before any drawing or clipping call,
 * since they all use the canvas.
 */
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP-style Graphics over an Android Canvas and Paint. Coordinates are moved by translateX/Y,
 * the clip is kept in screen coordinates and replaced by setClip. GlGraphics extends it.
 */
public class Graphics {

	/**
	 * Anchor bits are combined with OR, so TOP | LEFT is 20. In drawImage and drawRegion, HCENTER
	 * is checked before RIGHT and VCENTER before BOTTOM; TOP, LEFT and BASELINE leave a coordinate
	 * as given.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public int translateX = 0, translateY = 0;
	public Paint currentPaint = new Paint();

	private Canvas canvas;
	/**
	 * Canvas save count taken by applyClip; it is -1 while none has been taken on this canvas.
	 */
	private int saveCount = -1;
	/**
	 * Current clip in canvas coordinates, not translated ones.
	 */
	private final Rect clip = new Rect();
	/**
	 * Scratch objects reused on each call of fillArc and drawRegion.
	 */
	private final RectF rectF = new RectF();
	private final Matrix matrix = new Matrix();

	public Graphics() {
		currentPaint.setColor(0xFF000000);
	}

	public Graphics(Canvas canvas) {
		this();
		setCanvas(canvas);
	}

	/** Draws on the canvas from now on, with no translation and the whole canvas as clip. */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		// The old save count belongs to the previous canvas, so it must not be restored on this
		// one.
		saveCount = -1;
		translateX = translateY = 0;
		if (canvas != null) {
			clip.set(0, 0, canvas.getWidth(), canvas.getHeight());
			applyClip();
		}
	}

	private void applyClip() {
		// Canvas clips only narrow, so the previous clip is undone by restoring its save level
		// before a new level is saved and clipped.
		if (saveCount >= 0) canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		canvas.clipRect(clip);
	}

	public void setColor(int rgb) {
		// The alpha byte is forced to 0xFF, so setColor(0x00FF00) paints opaque green.
		currentPaint.setColor(0xFF000000 | rgb);
	}

	public int getColor() {
		// Alpha is masked off, giving back 0xRRGGBB.
		return currentPaint.getColor() & 0xFFFFFF;
	}

	public void translate(int dx, int dy) {
		// Only later calls move; the clip stays where it is on screen, so getClipX/Y change by
		// -dx/-dy.
		translateX += dx;
		translateY += dy;
	}

	public void setClip(int x, int y, int w, int h) {
		// Example: after translate(10, 20), setClip(5, 5, 50, 50) stores (15, 25)-(65, 75), then
		// trims it to the canvas; with no overlap the clip becomes empty and nothing draws.
		clip.set(translateX + x, translateY + y, translateX + x + w, translateY + y + h);
		if (!clip.intersect(0, 0, canvas.getWidth(), canvas.getHeight())) clip.setEmpty();
		applyClip();
	}

	public void clipRect(int x, int y, int w, int h) {
		// Narrows the current clip; unlike setClip it can never widen it.
		if (!clip.intersect(translateX + x, translateY + y, translateX + x + w, translateY + y + h))
			clip.setEmpty();
		applyClip();
	}

	public int getClipX() {
		// Returned in translated coordinates, so it matches what setClip was given.
		return clip.left - translateX;
	}

	public int getClipY() {
		return clip.top - translateY;
	}

	public int getClipWidth() {
		return clip.width();
	}

	public int getClipHeight() {
		return clip.height();
	}

	public void fillRect(int x, int y, int w, int h) {
		currentPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(translateX + x, translateY + y, translateX + x + w, translateY + y + h, currentPaint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// Half-pixel offsets put both ends on pixel centres, so a thin line covers the pixels it
		// names.
		canvas.drawLine(translateX + x1 + .5f, translateY + y1 + .5f, translateX + x2 + .5f, translateY + y2 + .5f,
				currentPaint);
	}

	/** MIDP angles run counter-clockwise from 3 o'clock; Android's run clockwise. */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		currentPaint.setStyle(Paint.Style.FILL);
		rectF.set(translateX + x, translateY + y, translateX + x + w, translateY + y + h);
		// Example: startAngle 0, arcAngle 90 becomes drawArc(0, -90), a quarter from 3 o'clock up
		// to 12; useCenter true closes it as a pie slice.
		canvas.drawArc(rectF, -startAngle, -arcAngle, true, currentPaint);
	}

	private static int anchorX(int x, int w, int anchor) {
		// Example: x 100 and w 30 give 85 for HCENTER, 70 for RIGHT and 100 otherwise.
		if ((anchor & HCENTER) != 0) return x - (w >> 1);
		if ((anchor & RIGHT) != 0) return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		// Same rule vertically: VCENTER wins over BOTTOM.
		if ((anchor & VCENTER) != 0) return y - (h >> 1);
		if ((anchor & BOTTOM) != 0) return y - h;
		return y;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null) throw new NullPointerException("Image is null");
		canvas.drawBitmap(img.getBitmap(), translateX + anchorX(x, img.getWidth(), anchor),
				translateY + anchorY(y, img.getHeight(), anchor), null);
	}

	/** transform is one of the MIDP Sprite TRANS_* values 0..7. */
	public void drawRegion(Image img, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest,
			int anchor) {
		// Transforms 4 to 7 turn the region a quarter, so the destination box is h wide and w
		// high.
		final boolean swap = transform >= 4;
		final int dw = swap ? h : w, dh = swap ? w : h;
		final int dx = translateX + anchorX(xDest, dw, anchor), dy = translateY + anchorY(yDest, dh, anchor);
		matrix.reset();
		// Moves the region's top-left corner to the origin; each case below then maps it into the
		// box 0..dw by 0..dh. For example, MIRROR sends source x 0 to w and x w to 0.
		matrix.postTranslate(-xSrc, -ySrc);
		switch (transform) {
			case 1: matrix.postScale(1, -1); matrix.postTranslate(0, h); break; // MIRROR_ROT180
			case 2: matrix.postScale(-1, 1); matrix.postTranslate(w, 0); break; // MIRROR
			case 3: matrix.postRotate(180); matrix.postTranslate(w, h); break; // ROT180
			case 4: matrix.postRotate(270); matrix.postScale(1, -1); break; // MIRROR_ROT270
			case 5: matrix.postRotate(90); matrix.postTranslate(h, 0); break; // ROT90
			case 6: matrix.postRotate(270); matrix.postTranslate(0, w); break; // ROT270
			case 7: matrix.postRotate(90); matrix.postScale(1, -1); matrix.postTranslate(h, w); break; // MIRROR_ROT90
		}
		matrix.postTranslate(dx, dy);
		// Saving, clipping and restoring limits this draw to the destination box, which keeps the
		// rest of the bitmap off screen and leaves applyClip's save level untouched.
		canvas.save();
		canvas.clipRect(dx, dy, dx + dw, dy + dh);
		canvas.drawBitmap(img.getBitmap(), matrix, null);
		canvas.restore();
	}

	/** Without alpha every pixel counts as opaque. */
	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
		// Bitmap.createBitmap rejects a zero width or height, so empty regions return before it is
		// called.
		if (w <= 0 || h <= 0) return;
		final Bitmap b = Image.toBitmap(rgb, offset, scanlength, w, h, alpha);
		canvas.drawBitmap(b, translateX + x, translateY + y, null);
		// The bitmap is built for this one draw only.
		b.recycle();
	}

	public void drawString(String s, int x, int y, int anchor) {
		currentPaint.setStyle(Paint.Style.FILL);
		final Paint.FontMetricsInt fm = currentPaint.getFontMetricsInt();
		// The width is truncated to whole pixels for the horizontal anchor.
		final int w = (int) currentPaint.measureText(s);
		// drawText takes y as the baseline, and ascent is negative, so TOP moves the text down.
		// With ascent -12 and descent 3, y 10 becomes 22 for TOP, 7 for BOTTOM and 14 for VCENTER
		// (-9 / 2 truncates to -4); BASELINE keeps 10.
		if ((anchor & TOP) != 0) y -= fm.ascent;
		else if ((anchor & BOTTOM) != 0) y -= fm.descent;
		else if ((anchor & VCENTER) != 0) y -= (fm.ascent + fm.descent) / 2;
		canvas.drawText(s, translateX + anchorX(x, w, anchor), translateY + y, currentPaint);
	}

	public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
		// Takes len characters from offset; bounds outside the string throw from substring.
		drawString(s.substring(offset, offset + len), x, y, anchor);
	}
}
