package com.jalrorel.sdk.android;

/** A screen with a title (Alert, Form). */
public abstract class Screen extends Displayable {

	Screen(String title) {
		super(title);
	}
}
