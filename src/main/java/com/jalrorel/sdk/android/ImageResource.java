package com.jalrorel.sdk.android;

/** An image a widget shows in one of its states. */
public class ImageResource {

	public final Image image;

	public ImageResource(Image image) {
		this.image = image;
	}
}
