package com.jalrorel.sdk.android;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

/** A form screen: a vertical layout with a hint line on top, the form's fields below it. */
public class FormScreen {

	public ViewGroup layout;
	/** The last error the form got. */
	public Exception error;

	public FormScreen() {
		final LinearLayout l = new LinearLayout(AppCtrl.context);
		l.setOrientation(LinearLayout.VERTICAL);
		layout = l;
	}

	public void setHint(String hint) {
		final TextView t = new TextView(AppCtrl.context);
		t.setText(hint);
		layout.addView(t, 0);
	}

	/** The data saved in a storage (a Hashtable of values) under StorageKeys.dataKey, else an empty array. */
	public Object readData(Object storage) {
		final Object data = ((Hashtable) storage).get(StorageKeys.dataKey);
		return data != null ? data : new byte[0];
	}

	public void onError(Exception ex) {
		error = ex;
	}
}
