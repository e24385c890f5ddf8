package com.jalrorel.sdk.android;

/** Snapshot of the GL state GlGraphics found before it set up its own. */
final class GlState {

	final int[] scratch = new int[4];
	final int[] viewport = new int[4];
	final int[] scissorBox = new int[4];
	int matrixMode, blendSrc, blendDst, perspectiveHint, shadeModel, textureBinding, frontFace;
	boolean blendEnabled, texture2dEnabled, depthTestEnabled, ditherEnabled, lightingEnabled, cullFaceEnabled,
			scissorTestEnabled;
}
