import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The game's sprites as the screens draw them, and DataUtil's text and shape rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDataTest {
	@Before
	public void setUp() {
		AppCtrl.context = Robolectric.buildActivity(AppCtrl.class).get();
	}

	@Test
	public void shopSpriteDrawsFramesAndFindsThePointer() {
		Sprite shop = Sprite.load("/shop");
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bitmap));
		// a gem is drawn around its origin, the vitamin icon (40 x 40) right-aligned to x
		shop.drawFrame(g, 47, 100, 100, 0, 0);
		shop.drawFrame(g, 46, 60, 10, 0, Graphics.RIGHT | Graphics.TOP);
		assertEquals(0xFFE91E63, bitmap.getPixel(100, 100));
		assertEquals(0, bitmap.getPixel(100, 60));
		assertEquals(0xFFFF9800, bitmap.getPixel(40, 30));
		assertEquals(0, bitmap.getPixel(65, 30));
		// the stretched marker covers the whole rectangle
		shop.drawFrame(g, 16, 0, 150, 200, 10, 0);
		assertEquals(0xFFFFF8E1, bitmap.getPixel(199, 159));
		// without a Graphics it only tells whether the pointer is on the drawn frame, touchPadding widening it
		InputHandler.pointerX = 66;
		InputHandler.pointerY = 120;
		assertFalse(shop.drawFrame(null, 47, 100, 100, 0, 0));
		Sprite.touchPadding = 5;
		assertTrue(shop.drawFrame(null, 47, 100, 100, 0, 0));
		Sprite.touchPadding = 0;
		assertTrue(shop.drawFrame(null, 47, 96, 100, 0, 0));
	}

	@Test
	public void scaledLoadScalesFramesAndPointSets() {
		Sprite target = Sprite.load("/zhopa", 320, 800, true);
		assertEquals(192, target.frameWidth(0));
		assertArrayEquals(new short[] {96, 152}, target.framePoints(0, 1));
		target.resize(96, 800);
		assertEquals(96, target.frameWidth(0));
		assertEquals(160, target.frameHeight(0));
	}

	@Test
	public void textTableAndPlaceholder() {
		assertEquals("Enter name", DataUtil.getText("Enter_Name"));
		assertEquals("", DataUtil.getText(""));
		assertEquals("Buy this for 40 vitamins?", DataUtil.replaceChar(DataUtil.getText("buyThis1"), '%', "40"));
	}

	@Test
	public void concavePolygonAndWrappingGrid() {
		// a U shape: the notch between its arms is outside
		short[] u = {0, 0, 10, 0, 10, 30, 20, 30, 20, 0, 30, 0, 30, 40, 0, 40};
		assertTrue(DataUtil.hitTest(u, 5, 5));
		assertFalse(DataUtil.hitTest(u, 15, 5));
		ByteGrid grid = new ByteGrid(6, 4);
		grid.set(1, -1, (byte) 7);
		assertEquals(7, grid.get(1, 3));
		assertEquals(7, grid.get(1, 7));
		grid.fillColumn(0, (byte) -1);
		assertEquals(-1, grid.get(0, -6));
	}
}
