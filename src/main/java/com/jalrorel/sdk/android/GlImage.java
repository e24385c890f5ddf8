package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

/** An image backed by a GL texture; GlGraphics uploads it while it is dirty. */
public class GlImage extends Image {

	public boolean dirty = true;
	public TextureInfo info;
	public int texWidth, texHeight, width, height;

	GlImage(Bitmap bitmap) {
		super(bitmap);
		info = new TextureInfo(-1, bitmap);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		synchronized (GlGraphics.pendingImages) {
			GlGraphics.pendingImages.add(info);
		}
	}
}
