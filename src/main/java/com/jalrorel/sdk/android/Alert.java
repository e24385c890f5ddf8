package com.jalrorel.sdk.android;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message screen: a text, an optional image and the commands as buttons. The type is not used. */
public class Alert extends Screen {

	private final String text;
	private final Image image;

	public Alert(String title, String text, Image image, Object type) {
		super(title);
		this.text = text;
		this.image = image;
	}

	@Override
	void addContent(LinearLayout body) {
		if (image != null) {
			final ImageView view = new ImageView(AppCtrl.context);
			view.setImageBitmap(image.getBitmap());
			body.addView(view);
		}
		final TextView view = new TextView(AppCtrl.context);
		view.setText(text);
		body.addView(view);
	}
}
