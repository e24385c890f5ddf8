package com.jalrorel.sdk.android;

/** A news item's action or a dialog button: its label (the text shown), image, action and type. */
public class NewsAction {
	public String label;
	public ImageRef image;
	public String action;
	public String type;

	public NewsAction() {
	}

	public NewsAction( String text, ImageRef image, String action, String type ) {
		this.label = text;
		this.image = image;
		this.action = action;
		this.type = type;
	}
}
