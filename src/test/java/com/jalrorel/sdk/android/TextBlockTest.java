/*
 * Checks how TextBlock wraps, cuts and places text. Mono is a fake font with fixed metrics that
 * records each drawString call instead of drawing. The anchor bits decide the horizontal and
 * vertical placement of the lines within the block's width and height. A last case paints with the
 * real default SystemFont and checks that every painted pixel falls inside the band of a single
 * line.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBlockTest {

	/** 10 pixels a character, 12 a line; notes what it draws where. */
	static class Mono extends Font {
		/**
		 * Each call as text@x,y, in order.
		 */
		final List<String> drawn = new ArrayList<>();

		public int getLineHeight() {
			return 12;
		}

		public int stringWidth(String s) {
			return 10 * s.length();
		}

		/**
		 * Nothing is drawn, so the Graphics argument may be null.
		 */
		public void drawString(Graphics g, String s, int x, int y, int anchor) {
			drawn.add(s + "@" + x + "," + y);
		}
	}

	@Test
	public void wrapsClipsAlignsAndPaints() {
		Mono font = new Mono();
		String text = "hello world foo";
		TextBlock block = new TextBlock(text, font, 0, 0, 60, 100, 4 | 16); // right, bottom
		// Width 60 fits 6 characters of 10 px. The text wraps into "hello", " world" and " foo",
		// keeping the leading spaces, so 3 lines of 12 give 36.
		assertEquals(36, block.getHeight());
		block.paint(null);
		// Right-aligned x is 60 less the line's width: 10, 0, 20. Bottom-aligned, the 36 px of
		// text start at 100 - 36 = 64, then 76 and 88.
		assertEquals(Arrays.asList("hello@10,64", " world@0,76", " foo@20,88"), font.drawn);

		font.drawn.clear(); // two lines fit: the second ends with "..."; centred both ways
		new TextBlock(text, font, 0, 0, 60, 30, 32 | 64).paint(null);
		// Height 30 fits two lines of 12. " wo..." is 6 characters, 60 px, so it starts at x 0,
		// and "hello" is centred at (60 - 50) / 2 = 5.
		assertEquals(Arrays.asList("hello@5,0", " wo...@0,12"), font.drawn);

		Bitmap bmp = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		// "Hi there" fits on one line of the 100 px block at y 10.
		new TextBlock("Hi there", SystemFont.getDefault(), 0, 10, 100, 50, 2 | 8).paint(new Graphics(new Canvas(bmp)));
		int inLine = 0, outside = 0;
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 100; x++)
				if (bmp.getPixel(x, y) != 0) {
					if (y >= 10 && y < 10 + SystemFont.getDefault().getLineHeight()) inLine++;
					else outside++;
				}
		assertTrue(inLine > 20);
		// Every painted pixel lies in the one line band below y 10, and there are more than 20 of
		// them.
		assertEquals(0, outside);
	}
}
