package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/** The launcher activity; its static context is the Activity the SDK and the game use. */
public class AppCtrl extends Activity {

	public static AppCtrl context;
	public static Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/** Called once the progress dialog was cancelled and cleared; nothing waits on it. */
	public static void onProgressDialogCancelled() {
	}
}
