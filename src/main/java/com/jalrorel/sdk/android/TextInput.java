package com.jalrorel.sdk.android;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Hashtable;

/** A text field of the given rows and input type flags; size is the length of its text. */
public class TextInput {

	public int size;
	private final EditText edit;

	public TextInput(Context context, String value, int rows, int flags) {
		edit = new EditText(context != null ? context : AppCtrl.context);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | (rows > 1 ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0) | flags);
		edit.setLines(rows);
		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				size = s.length();
			}
		});
		edit.setText(value);
	}

	public View getView() {
		return edit;
	}

	public String getText() {
		return edit.getText().toString();
	}

	/** The values a screen keeps in the storage, made on first use with a data array of the screen's size. */
	public static Object loadValues(Storage storage, ScreenData screen) {
		final String key = screen.name + screen.index;
		Hashtable values = (Hashtable) storage.get(key);
		if (values == null) {
			values = new Hashtable();
			values.put(StorageKeys.dataKey, new byte[screen.size]);
			storage.put(key, values);
		}
		return values;
	}
}
