/*
 * Checks the Graphics wrapper over an Android Canvas by reading the pixels of bitmaps it draws
 * into, with native graphics so the colours are real. One Graphics carries its translation, clip
 * and colour from call to call, covering filled rectangles, anchored images, transformed regions,
 * raw RGB arrays and text placement. setCanvas then points the same Graphics at a second bitmap.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * Fully opaque ARGB colours; a pixel that is never drawn reads as 0, fully transparent.
	 */
	static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, W = 0xFFFFFFFF, K = 0xFF000000;

	@Test
	public void drawsRectsImagesRegionsAndRgbOnACanvas() {
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bmp));
		g.translate(1, 1);
		// The clip is given in translated coordinates, so on the bitmap it covers (2,2) through
		// (5,5). The 10x10 fill is cut to that square, leaving (6,6) untouched.
		g.setClip(1, 1, 4, 4);
		// The colour is given as RGB without alpha, yet the pixel read back is fully opaque R.
		g.setColor(0xFF0000);
		g.fillRect(-1, -1, 10, 10);
		assertEquals(R, bmp.getPixel(2, 2));
		assertEquals(R, bmp.getPixel(5, 5));
		assertEquals(0, bmp.getPixel(6, 6));
		// The clip is reported in the coordinates it was set in: x 1, width 4.
		assertEquals(1, g.getClipX());
		assertEquals(4, g.getClipWidth());

		// Undoes the translation and opens the clip to the whole 20x20 bitmap.
		g.translate(-1, -1);
		g.setClip(0, 0, 20, 20);
		Image img = Image.createRGBImage(new int[] { G, G, G, G }, 2, 2, true);
		// Centred on (10,10), the 2x2 image starts at 10 - 1 = 9, covering 9 and 10 on both axes,
		// so (11,11) stays empty.
		g.drawImage(img, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(G, bmp.getPixel(9, 9));
		assertEquals(G, bmp.getPixel(10, 10));
		assertEquals(0, bmp.getPixel(11, 11));
		// Anchored at its bottom-right corner (20,20), the image covers 18 and 19 on both axes, so
		// (17,17) stays empty.
		g.drawImage(img, 20, 20, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(G, bmp.getPixel(18, 18));
		assertEquals(0, bmp.getPixel(17, 17));

		// source 3x2: x R B / x G W; region (1,0,2,2)
		Image src = Image.createRGBImage(new int[] { K, R, B, K, G, W }, 3, 2, true);
		// The region is R B over G W. Turned a quarter clockwise, its left column G, W becomes the
		// top row and its top row R, B becomes the right column, giving G R over W B at (0,10).
		g.drawRegion(src, 1, 0, 2, 2, 5, 0, 10, Graphics.TOP | Graphics.LEFT); // ROT90
		assertRegion(bmp, 0, 10, G, R, W, B);
		// The opposite turn puts the right column B, W on top, giving B W over R G at (4,10).
		g.drawRegion(src, 1, 0, 2, 2, 6, 4, 10, Graphics.TOP | Graphics.LEFT); // ROT270
		assertRegion(bmp, 4, 10, B, W, R, G);
		// Flipping left to right swaps the columns: B R over W G at (8,10).
		g.drawRegion(src, 1, 0, 2, 2, 2, 8, 10, Graphics.TOP | Graphics.LEFT); // MIRROR
		assertRegion(bmp, 8, 10, B, R, W, G);
		// The result is the transpose, R G over B W. Anchored bottom-right at (12,12), it starts
		// at (10,10).
		g.drawRegion(src, 1, 0, 2, 2, 4, 12, 12, Graphics.BOTTOM | Graphics.RIGHT); // MIRROR_ROT270
		assertRegion(bmp, 10, 10, R, G, B, W);

		// Offset 1 and scan length 2 read indices 1 and 3 into a 1x2 column. With alpha not
		// processed both become opaque: 0 turns black K, and 0x0000FF turns B.
		g.drawRGB(new int[] { B, 0, 0, 0x0000FF }, 1, 2, 14, 14, 1, 2, false);
		assertEquals(K, bmp.getPixel(14, 14));
		assertEquals(B, bmp.getPixel(14, 15));
		// With alpha processed, the transparent value 0 leaves the pixel unchanged.
		g.drawRGB(new int[] { 0 }, 0, 1, 15, 14, 1, 1, true);
		assertEquals(0, bmp.getPixel(15, 14));

		// a TOP-anchored string lies below y, a BOTTOM-anchored one above it
		Bitmap txt = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		g.setCanvas(new Canvas(txt));
		g.drawString("MM", 0, 20, Graphics.TOP | Graphics.LEFT);
		// Offset 1 and length 2 take "MM" out of "xMMx", the same text as the line above.
		g.drawSubstring("xMMx", 1, 2, 0, 20, Graphics.BOTTOM | Graphics.LEFT);
		// Counts painted pixels on each side of y = 20; each string must put more than 10 pixels
		// on its own side.
		int below = 0, above = 0;
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				if (txt.getPixel(x, y) != 0) { if (y >= 20) below++; else above++; }
		assertTrue(below > 10 && above > 10);
	}

	/**
	 * Checks the 2x2 block whose top-left is (x,y), in the order top-left, top-right, bottom-left,
	 * bottom-right.
	 */
	static void assertRegion(Bitmap bmp, int x, int y, int tl, int tr, int bl, int br) {
		assertEquals(tl, bmp.getPixel(x, y));
		assertEquals(tr, bmp.getPixel(x + 1, y));
		assertEquals(bl, bmp.getPixel(x, y + 1));
		assertEquals(br, bmp.getPixel(x + 1, y + 1));
	}
}
