/*
 * Keeps items in the order they were appended and lays them out top to bottom when the screen's
 * dialog is built.
 */
package com.jalrorel.sdk.android;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

/** A screen of items in one column, each under its label. */
public class Form extends Screen {

	private final Vector items = new Vector();

	public Form(String title) {
		super(title);
	}

	public int append(Item item) {
		items.addElement(item);
		// The index returned is the item's index for get.
		return items.size() - 1;
	}

	public int size() {
		return items.size();
	}

	public Item get(int index) {
		return (Item) items.elementAt(index);
	}

	@Override
	void addContent(LinearLayout body) {
		for (int i = 0; i < items.size(); i++) {
			final Item item = get(i);
			if (item.label != null) {
				final TextView label = new TextView(AppCtrl.context);
				label.setText(item.label);
				body.addView(label);
			}
			body.addView(item.getView());
		}
	}
}
