package com.jalrorel.sdk.android;

/** Gets a dialog's result: the button index, the choice (Integer or boolean[]) or the filled InputFieldSpec[]. */
public interface DialogCallback {
	void onResult(Object result);
}
