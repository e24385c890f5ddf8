package com.jalrorel.sdk.android;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/** A text entry on a form: at most maxSize characters; constraints 0x10000 password, 0x20000 not editable. */
public class TextField extends Item {

	private final EditText edit;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		edit = new EditText(AppCtrl.context);
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		if ((constraints & 0x10000) != 0) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		edit.setEnabled((constraints & 0x20000) == 0);
		edit.setText(text);
	}

	public String getString() {
		return edit.getText().toString();
	}

	@Override
	View getView() {
		return edit;
	}
}
