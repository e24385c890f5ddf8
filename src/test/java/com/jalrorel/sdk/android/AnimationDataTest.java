/*
 * Writes a small animation package next to robolectric.properties on the test class path, loads it
 * with AnimationData and checks frame sizes and drawn pixels. The package holds two animations,
 * then two images: a 2 by 1 red-green strip and a 1 by 1 blue pixel. layer packs one layer into an
 * int: the image index from bit 23, x in the 10 bits from 13, y in the 10 bits from 3, and a 3-bit
 * transform.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationDataTest {
	/**
	 * Opaque red, green and blue ARGB values, written as the image pixels and expected back in the
	 * bitmap.
	 */
	static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF;

	static int layer(int image, int x, int y, int transform) {
		return image << 23 | x << 13 | y << 3 | transform;
	}

	@Test
	public void loadsThePackageMeasuresAndDrawsFrames() throws Exception {
		// one package on the class path: the animations, then the image pack
		File f = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile(), "testanim0");
		f.deleteOnExit();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeShort(2); // animations
			out.writeByte(2); // frames
			out.write(new byte[] { 0, 2 });
			out.writeInt(layer(0, 0, 0, 0));
			out.writeInt(layer(1, 3, 2, 0));
			out.write(new byte[] { 0, 2 });
			out.writeInt(layer(0, 0, 0, 5)); // ROT90
			out.writeInt(layer(0, 2, 0, 2)); // MIRROR
			out.writeByte(1);
			out.write(new byte[] { 0, 2 });
			out.writeInt(layer(0, 0, 0, 0));
			out.writeInt(layer(1, 1022, 1021, 0)); // at (-1, -2)
			out.writeShort(2); // images: 2x1 R G, 1x1 B
			out.writeShort(2);
			out.writeShort(1);
			out.writeInt(R);
			out.writeInt(G);
			out.writeShort(1);
			out.writeShort(1);
			out.writeInt(B);
		}
		AnimationData.load("/testanim", 0);
		// Animation 0, frame 0: the 2 by 1 image at (0, 0) and the 1 by 1 image at (3, 2) span 4
		// by 3.
		assertEquals(2, AnimationData.getFrameCount(0));
		assertEquals(4, AnimationData.getFrameWidth(0, 0));
		assertEquals(3, AnimationData.getFrameHeight(0, 0));
		// Frame 1: turned by 90 degrees the strip is 1 wide and 2 tall, and the mirrored copy at x
		// 2 ends at x 4, so the frame is 4 by 2.
		assertEquals(4, AnimationData.getFrameWidth(0, 1));
		assertEquals(2, AnimationData.getFrameHeight(0, 1));
		// Animation 1 spans x -1 to 1 and y -2 to 0 from its two layers, so 3 by 3.
		assertEquals(3, AnimationData.getFrameWidth(1, 0));
		assertEquals(3, AnimationData.getFrameHeight(1, 0));

		Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bmp));
		AnimationData.drawFrame(g, 10, 10, 0, 0);
		assertEquals(R, bmp.getPixel(10, 10));
		assertEquals(G, bmp.getPixel(11, 10));
		assertEquals(B, bmp.getPixel(13, 12));
		// The column between the strip and the blue pixel stays transparent.
		assertEquals(0, bmp.getPixel(12, 10));
		AnimationData.drawFrame(g, 10, 20, 0, 1);
		assertEquals(R, bmp.getPixel(10, 20));
		assertEquals(G, bmp.getPixel(10, 21));
		// Column 11 of frame 1 is the gap between the turned strip and the mirrored one, which
		// reads green then red.
		assertEquals(0, bmp.getPixel(11, 20));
		assertEquals(G, bmp.getPixel(12, 20));
		assertEquals(R, bmp.getPixel(13, 20));
		AnimationData.drawFrame(g, 20, 10, 1, 0);
		// The layer at (-1, -2) draws left of and above the point given to drawFrame, at (19, 8).
		assertEquals(B, bmp.getPixel(19, 8));
	}
}
