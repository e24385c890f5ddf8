/*
 * A read-only text on a form: the TextView gets its text once, at construction, on the app's
 * context.
 */
package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.TextView;

/** A text on a form. */
public class StringItem extends Item {

	private final TextView view;

	public StringItem(String label, String text) {
		super(label);
		view = new TextView(AppCtrl.context);
		view.setText(text);
	}

	@Override
	View getView() {
		return view;
	}
}
