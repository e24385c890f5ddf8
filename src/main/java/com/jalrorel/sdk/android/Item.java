package com.jalrorel.sdk.android;

import android.view.View;

/** A form item: a label and the Android view that shows it. */
public abstract class Item {

	final String label;

	Item(String label) {
		this.label = label;
	}

	/** MIDP layout hints; the form lays its items out in one column whatever they say. */
	public void setLayout(int layout) {
	}

	abstract View getView();
}
