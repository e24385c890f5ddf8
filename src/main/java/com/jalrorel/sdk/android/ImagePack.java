package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the images of an animation package. The package starts with the animations AnimationData
 * reads (u16 count; each: u8 frames; each frame: u8 type, u8 layers, layers x s32); the images
 * follow: u16 count, each u16 width, u16 height and width x height ARGB s32 pixels.
 */
public final class ImagePack {

	public Image[] images;

	public ImagePack(DataInputStream in) throws IOException {
		for (int a = in.readUnsignedShort(); a > 0; a--) {
			for (int f = in.readUnsignedByte(); f > 0; f--) {
				in.readByte();
				in.skipBytes(in.readUnsignedByte() * 4);
			}
		}
		images = new Image[in.readUnsignedShort()];
		for (int i = 0; i < images.length; i++) {
			final int w = in.readUnsignedShort(), h = in.readUnsignedShort();
			final int[] argb = new int[w * h];
			for (int p = 0; p < argb.length; p++) {
				argb[p] = in.readInt();
			}
			images[i] = Image.createRGBImage(argb, w, h, true);
		}
	}
}
