/*
 * Mutable holder pairing a texture id with its Bitmap; toString prints both inside braces.
 */
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

public final class TextureInfo
{
	public int         textureId;
	public Bitmap      bitmap;

	public TextureInfo(int textureId, Bitmap bitmap)
	{
		this.textureId = textureId;
		this.bitmap    = bitmap;
	}

	@Override
	public final String toString()
	{
		return "{TextureInfo: " + textureId + " / " + bitmap + "}";
	}
}
