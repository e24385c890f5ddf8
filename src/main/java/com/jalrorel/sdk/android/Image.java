/*
 * Wraps Android Bitmaps as MIDP images, built from decoded streams or from ARGB arrays. wrap picks
 * GlImage while GlGraphics is ready, so the new image is queued for texture upload.
 */
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** MIDP-style image over an Android Bitmap. While GlGraphics has a context, images are GlImages. */
public class Image {

	protected Bitmap bitmap;

	protected Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	static Image wrap(Bitmap b) {
		return GlGraphics.ready ? new GlImage(b) : new Image(b);
	}

	public static Image createRGBImage(int[] rgb, int w, int h, boolean alpha) {
		return wrap(toBitmap(rgb, 0, w, w, h, alpha));
	}

	/** Without alpha every pixel is made opaque. */
	static Bitmap toBitmap(int[] rgb, int offset, int scanlength, int w, int h, boolean alpha) {
		// Packs the rows tightly: pixel (i, j) comes from offset + j * scanlength + i, so with
		// offset 5 and scanlength 10, pixel (2, 1) reads rgb[17].
		final int[] px = new int[w * h];
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				px[j * w + i] = alpha ? rgb[offset + j * scanlength + i] : 0xFF000000 | rgb[offset + j * scanlength + i];
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	public static Image createImage(InputStream in) throws IOException {
		// A null stream and undecodable data both end in the IOException.
		final Bitmap b = in == null ? null : BitmapFactory.decodeStream(in);
		if (b == null) throw new IOException("image can't be read");
		return wrap(b);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
		bitmap.getPixels(rgb, offset, scanlength, x, y, w, h);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
