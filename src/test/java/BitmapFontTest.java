/*
 * Draws into a 200x60 bitmap and reads its pixels back to check BitmapFont's widths, centring,
 * colour and outline. The bitmap starts transparent, and ink() finds the box around every pixel
 * with any alpha.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Graphics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** BitmapFont loads its font parts from the assets, measures and draws text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFontTest {
	private Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
	private Graphics g = new Graphics(new Canvas(bitmap));

	@Before
	public void setUp() {
		// Set before any font is made, as the font parts come from the app's assets.
		AppCtrl.context = Robolectric.buildActivity(AppCtrl.class).get();
	}

	/** The bounds of the drawn pixels: left, top, right, bottom (inclusive), or left -1 for none. */
	private int[] ink() {
		// For pixels at (3,5) and (7,9) the box is {3, 5, 7, 9}: the scan runs by rows, so the
		// first hit sets the top and the last one the bottom.
		int[] box = {-1, -1, -1, -1};
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) >>> 24 != 0) {
					box[0] = box[0] < 0 ? x : Math.min(box[0], x);
					box[1] = box[1] < 0 ? y : box[1];
					box[2] = Math.max(box[2], x);
					box[3] = y;
				}
			}
		}
		return box;
	}

	@Test
	public void measuresAndDrawsColouredTextFromBothParts() {
		BitmapFont font = new BitmapFont("/font", 0xFF0000);
		int width = font.stringWidth("Hi ");
		// A string's width is the sum of its characters' widths.
		assertEquals(width, font.stringWidth("H") + font.stringWidth("i") + font.stringWidth(" "));
		assertTrue(font.stringWidth(" ") > 0);
		// part 1 holds the Latin-1 letters
		assertTrue(font.stringWidth("\u00e9") > 0);
		assertTrue(font.getHeight() > 10 && font.getHeight() < 60);

		assertEquals(width, font.drawString(g, "Hi ", 100, 30, Graphics.HCENTER | Graphics.VCENTER));
		int[] box = ink();
		// With a width of 30 the ink must lie from 85 to 114, half the width either side of x =
		// 100.
		assertTrue(box[0] >= 100 - (width >> 1) && box[2] < 100 + (width >> 1));
		assertTrue(box[1] >= 30 - (font.getHeight() >> 1) && box[3] < 30 + (font.getHeight() >> 1));
		// the stem of the H is solid in the font's colour
		boolean red = false;
		for (int y = box[1]; y <= box[3]; y++) {
			red |= bitmap.getPixel(box[0] + 1, y) == 0xFFFF0000;
		}
		assertTrue(red);
		// a null Graphics measures only
		assertEquals(width, font.drawString(null, "Hi ", 0, 0, 20));
	}

	@Test
	public void outlinedGlyphsGrowByTheOutline() {
		BitmapFont font = new BitmapFont("/font", 0xFF0000);
		font.drawString(g, "l", 50, 10, 20);
		int[] plain = ink();
		// Clears to transparent so the second scan sees only the outlined glyph.
		bitmap.eraseColor(0);
		font.outlineGlyphs(0x0000FF);
		font.drawString(g, "l", 50, 10, 20);
		int[] outlined = ink();
		assertTrue(outlined[0] < plain[0] && outlined[2] > plain[2]);
		int left = bitmap.getPixel(outlined[0], (plain[1] + plain[3]) / 2);
		// The outer edge at mid-height is the outline colour, full blue with no red, while the
		// glyph's centre stays opaque red.
		assertEquals(0xFF, left & 0xFF);
		assertEquals(0, (left >> 16) & 0xFF);
		assertEquals(0xFFFF0000, bitmap.getPixel((plain[0] + plain[2]) / 2, (plain[1] + plain[3]) / 2));
	}
}
