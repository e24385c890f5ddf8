package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

/** The launcher activity; its static context is the Activity the SDK and the game use. */
public class AppCtrl extends Activity implements DialogHost {

	public static AppCtrl context;
	public static Dialog progressDialog;
	/** The game canvas, the default package's InputHandler. */
	public static CanvasView canvas;

	/**
	 * Puts the game canvas on the screen and runs the game's Main; both are made by name, as a
	 * packaged class can't name the default package.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		try {
			canvas = (CanvasView) Class.forName("InputHandler").newInstance();
			setContentView(canvas);
			((Runnable) Class.forName("Main").newInstance()).run();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		canvas.setShown(true);
	}

	@Override
	protected void onPause() {
		canvas.setShown(false);
		super.onPause();
	}

	/** An offer page's answer goes to the offer listener. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		OfferPage.onActivityResult(requestCode, resultCode, data);
	}

	/** Called once the progress dialog was cancelled and cleared; nothing waits on it. */
	public static void onProgressDialogCancelled() {
	}
}
